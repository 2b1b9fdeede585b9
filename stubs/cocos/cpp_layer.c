/*
 * Stand-in for the Cocos2d-x game's C++ layer: it implements every native callback of the three
 * bridge classes by recording the call as one line ("Class method arg..."), and
 * stub.CppLayer.takeCalls() returns the recorded lines and clears them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls;
static size_t length;

static void append(const char *text) {
    size_t n = strlen(text);
    calls = realloc(calls, length + n + 1);
    memcpy(calls + length, text, n + 1);
    length += n;
}

static void appendString(JNIEnv *env, jstring value) {
    append(" ");
    if (value == NULL) {
        append("null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    append(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void record(JNIEnv *env, const char *cls, const char *method, jstring a, jstring b, const char *extra) {
    pthread_mutex_lock(&lock);
    append(cls);
    append(" ");
    append(method);
    appendString(env, a);
    if (b != NULL) appendString(env, b);
    if (extra != NULL) {
        append(" ");
        append(extra);
    }
    append("\n");
    pthread_mutex_unlock(&lock);
}

#define NAME(pkg, cls, m) JNIEXPORT void JNICALL Java_jp_tjkapp_adfurikun_##pkg##_cocos2dx_##cls##_##m
#define ID(pkg, cls, m) NAME(pkg, cls, m)(JNIEnv *e, jclass c, jstring a) { record(e, #cls, #m, a, NULL, NULL); }
#define ID_KEY(pkg, cls, m) NAME(pkg, cls, m)(JNIEnv *e, jclass c, jstring a, jstring b) { record(e, #cls, #m, a, b, NULL); }
#define ID_INT(pkg, cls, m) NAME(pkg, cls, m)(JNIEnv *e, jclass c, jstring a, jint i) { \
    char n[16]; snprintf(n, sizeof n, "%d", (int) i); record(e, #cls, #m, a, NULL, n); }
#define ID_BOOL(pkg, cls, m) NAME(pkg, cls, m)(JNIEnv *e, jclass c, jstring a, jboolean z) { \
    record(e, #cls, #m, a, NULL, z ? "true" : "false"); }

#define MOVIE_BRIDGE(pkg, cls) \
    ID(pkg, cls, onPrepareSuccess) \
    ID_KEY(pkg, cls, onStartPlaying) \
    ID(pkg, cls, onFailedPlaying) \
    ID(pkg, cls, onFinishedPlaying) \
    ID(pkg, cls, onAdClose)

MOVIE_BRIDGE(movieinterstitial, AdfurikunInterstitialActivityBridge)
MOVIE_BRIDGE(movienativeadflex, AdfurikunNativeAdFlexActivityBridge)

ID(movienative, AdfurikunNativeActivityBridge, onNativeMovieAdViewLoadFinish)
ID_INT(movienative, AdfurikunNativeActivityBridge, onNativeMovieAdViewLoadError)
ID(movienative, AdfurikunNativeActivityBridge, onNativeMovieAdViewPlayStart)
ID_BOOL(movienative, AdfurikunNativeActivityBridge, onNativeMovieAdViewPlayFinish)
ID_INT(movienative, AdfurikunNativeActivityBridge, onNativeMovieAdViewPlayFail)

JNIEXPORT jstring JNICALL Java_stub_CppLayer_takeCalls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring result = (*env)->NewStringUTF(env, calls == NULL ? "" : calls);
    free(calls);
    calls = NULL;
    length = 0;
    pthread_mutex_unlock(&lock);
    return result;
}
