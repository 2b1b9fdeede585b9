// Stand-in for the AMoAd SDK (an outside ad SDK that no registry serves). It shows no video: a load
// always succeeds, and a shown ad plays to its end at once and is then closed by the viewer. Every
// callback is posted to the main looper, as the real SDK reports on the UI thread.
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AMoAdInterstitialVideo {
    public interface Listener {
        void onLoad(AMoAdInterstitialVideo amoAdInterstitialVideo, AdResult adResult);
        void onStart(AMoAdInterstitialVideo amoAdInterstitialVideo);
        void onComplete(AMoAdInterstitialVideo amoAdInterstitialVideo);
        void onFailed(AMoAdInterstitialVideo amoAdInterstitialVideo);
        void onShown(AMoAdInterstitialVideo amoAdInterstitialVideo);
        void onDismissed(AMoAdInterstitialVideo amoAdInterstitialVideo);
        void onClick(AMoAdInterstitialVideo amoAdInterstitialVideo);
    }

    private static final Map<String, AMoAdInterstitialVideo> instances = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean loaded;
    private boolean showing;

    public static synchronized AMoAdInterstitialVideo sharedInstance(Context context, String sid, String tag) {
        return instances.computeIfAbsent(sid + "\n" + tag, key -> new AMoAdInterstitialVideo());
    }

    public void setCancellable(boolean cancellable) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(Context context) {
        handler.post(() -> {
            loaded = true;
            listener.onLoad(this, AdResult.Success);
        });
    }

    public void show(Context context) {
        if (!loaded) {
            handler.post(() -> listener.onFailed(this));
            return;
        }
        loaded = false;
        showing = true;
        handler.post(() -> listener.onShown(this));
        handler.post(() -> listener.onStart(this));
        handler.post(() -> listener.onComplete(this));
        handler.post(() -> dismiss(context));
    }

    public void dismiss(Context context) {
        if (showing) {
            showing = false;
            handler.post(() -> listener.onDismissed(this));
        }
    }
}
