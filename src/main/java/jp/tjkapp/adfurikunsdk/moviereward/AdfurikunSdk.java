/*
 * Keeps one Mediator per app id in a static map and routes each app id's load, play and stop
 * requests to the ad network workers built from its server settings. The first startLoading
 * fetches the settings on a background thread and hands the parsed list back to the UI thread,
 * where onSettings creates, initialises and, while loading is on, preloads each enabled worker.
 * Workers report back through their Mediator, which forwards each notice to the attached native
 * ad's notices if there is one, else to the shared movie listener. initialize must run before the
 * first startLoading, since the stored activity carries the settings reply to the UI thread and is
 * handed to every worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Mediates the ad networks of each app id. An app id's settings (its ad networks, each with its key
 * and options) come from the ad server, whose base URL is the system property
 * adfurikun.server.url. Everything but the request runs on the UI thread.
 */
public class AdfurikunSdk {
	private static final LogUtil logger = new LogUtil();
	/**
	 * Set by initialize; the first startLoading passes it on to fetchSettings, so the workers get
	 * whichever activity was current at that point.
	 */
	private static Activity activity;
	private static AdfurikunMovieListener movieListener;
	/**
	 * Empty until setPlatformInfo is called; encode also turns a null value into an empty query
	 * value.
	 */
	private static String platform = "";
	private static String platformVersion = "";
	/**
	 * Keyed by app id, and by ad id for native ads; a key holds at most one Mediator, and addAppId
	 * destroys the old one's workers before replacing it.
	 */
	private static final HashMap<String, Mediator> mediators = new HashMap<String, Mediator>();

	public static void initialize(Activity activity) {
		AdfurikunSdk.activity = activity;
	}

	/**
	 * Adding an app id again replaces its earlier workers.
	 */
	public static void addAppId(String appId, AdfurikunMovieType.AdType adType) {
		// Removing first destroys the old workers, and a settings fetch still in flight for the
		// old Mediator then ends in onSettings's removed branch.
		removeAppId(appId);
		mediators.put(appId, new Mediator(appId, adType));
	}

	/**
	 * Registers a native ad's id, which it gets the notices of, and starts loading it.
	 */
	static void addNativeAd(String adId, AdfurikunMovieNativeAd nativeAd) {
		addAppId(adId, AdfurikunMovieType.AdType.NATIVE_AD);
		// The native ad is attached after addAppId so that the new Mediator routes its notices to
		// the ad; startLoading then finds no workers and fetches the settings.
		mediators.get(adId).nativeAd = nativeAd;
		startLoading(adId);
	}

	public static AdfurikunMovieType.AdType getAdType(String appId) {
		Mediator mediator = mediators.get(appId);
		// Null for an app id that was never added or has since been removed.
		return mediator == null ? null : mediator.adType;
	}

	/**
	 * Sent with each request to the ad server.
	 */
	public static void setPlatformInfo(String platform, String version) {
		AdfurikunSdk.platform = platform;
		AdfurikunSdk.platformVersion = version;
	}

	public static void setAdfurikunMovieListener(AdfurikunMovieListener listener) {
		movieListener = listener;
	}

	public static void releaseAdfurikunMovieListener() {
		movieListener = null;
	}

	/**
	 * The first call fetches the app id's settings; every worker then preloads until stopLoading.
	 */
	public static void startLoading(String appId) {
		Mediator mediator = mediators.get(appId);
		// Unknown app ids are ignored, so a call to startLoading must follow addAppId.
		if (mediator == null) return;
		// Set before the fetch so that onSettings preloads each worker as soon as it is created.
		mediator.loading = true;
		// Workers stay null until a settings reply with a list arrives; after a failed fetch they
		// are still null, so a later call fetches again, while the fetching flag blocks a second
		// request during one already in flight.
		if (mediator.workers == null) {
			mediator.fetchSettings(activity);
		} else {
			for (AdnetworkWorker worker : mediator.workers) mediator.preload(worker);
		}
	}

	public static void stopLoading(String appId) {
		Mediator mediator = mediators.get(appId);
		// Only clears the flag: workers already preloading carry on, but onSettings and onAdClose
		// stop starting new preloads.
		if (mediator != null) mediator.loading = false;
	}

	public static void removeAppId(String appId) {
		// Taking it out of the map first makes any settings reply still in flight find itself
		// removed.
		Mediator mediator = mediators.remove(appId);
		if (mediator != null && mediator.workers != null) {
			for (AdnetworkWorker worker : mediator.workers) worker.destroy();
		}
	}

	/**
	 * Plays the first prepared worker of the app id. With none, a failed play is reported.
	 */
	public static void play(String appId) {
		Mediator mediator = mediators.get(appId);
		if (mediator == null) return;
		if (mediator.workers != null) {
			// Workers are tried in settings order, so the earliest prepared network wins and only
			// one plays per call.
			for (AdnetworkWorker worker : mediator.workers) {
				if (worker.isPrepared()) {
					worker.play();
					return;
				}
			}
		}
		// Reached when there are no workers yet or none is prepared; the failure notice then
		// carries a null network key.
		mediator.onFailedPlaying(null);
	}

	/**
	 * Per-app-id state: workers is null until settings arrive, loading says whether new preloads
	 * may start, and nativeAd, when set, takes every notice in place of the movie listener.
	 */
	static class Mediator {
		final String appId;
		final AdfurikunMovieType.AdType adType;
		List<AdnetworkWorker> workers;
		boolean loading;
		AdfurikunMovieNativeAd nativeAd;
		private boolean fetching;

		Mediator(String appId, AdfurikunMovieType.AdType adType) {
			this.appId = appId;
			this.adType = adType;
		}

		private void fetchSettings(final Activity activity) {
			// Allows only one request per Mediator at a time; onSettings clears the flag whether
			// the fetch succeeded or failed.
			if (fetching) return;
			fetching = true;
			// Every query value is URL-encoded as UTF-8, so an app id of a b is sent as a+b.
			final String url = System.getProperty("adfurikun.server.url") + "/setting?app_id=" + encode(appId)
					+ "&platform=" + encode(platform) + "&platform_version=" + encode(platformVersion);
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONArray adnetworks = null;
					// A network or parse failure leaves the list null, which onSettings reports to
					// a native ad as INVALID_APP_ID.
					try {
						adnetworks = new JSONObject(get(url)).getJSONArray("adnetworks");
					} catch (IOException | JSONException e) {
						logger.debug("adfurikun", appId + ": settings failed: " + e);
					}
					// A final copy is needed because the inner Runnable may only capture
					// effectively final locals, and adnetworks is assigned twice.
					final JSONArray settings = adnetworks;
					// onSettings changes Mediator state and sets up workers, so it runs on the UI
					// thread like the rest of the class.
					ThreadHelper.runOnUiThread(activity, new Runnable() {
						@Override
						public void run() {
							onSettings(activity, settings);
						}
					});
				}
			}).start();
		}

		private void onSettings(Activity activity, JSONArray adnetworks) {
			fetching = false;
			// A native ad removed before its settings came ends its load with OTHER_ERROR.
			boolean removed = mediators.get(appId) != this;
			// A removed Mediator builds no workers, since removeAppId, the only caller of destroy
			// here, has already run for it.
			if (removed || adnetworks == null) {
				if (nativeAd != null) nativeAd.onLoadError(removed ? AdfurikunMovieError.MovieErrorType.OTHER_ERROR
						: AdfurikunMovieError.MovieErrorType.INVALID_APP_ID);
				return;
			}
			// The list is set even when no entry qualifies, so an empty list makes later
			// startLoading calls skip the fetch and makes play report a failure.
			workers = new ArrayList<AdnetworkWorker>();
			for (int i = 0; i < adnetworks.length(); i++) {
				JSONObject adnetwork = adnetworks.optJSONObject(i);
				// Only object entries whose key is the text 6010 become workers; all others are
				// skipped.
				if (adnetwork == null || !"6010".equals(adnetwork.optString("key"))) continue;
				AdnetworkWorker worker = new AdnetworkWorker_6010();
				worker.activity = activity;
				// A missing options object gives an empty Bundle.
				worker.options = toBundle(adnetwork.optJSONObject("options"));
				// The activity, options and mediator are all set before isEnable and initWorker
				// run, so those calls, and getLogPrefix, find them set.
				worker.mediator = this;
				// Disabled workers are dropped without being initialised.
				if (worker.isEnable()) {
					worker.initWorker();
					workers.add(worker);
					if (loading) preload(worker);
				}
			}
		}

		/**
		 * A worker whose ad network still holds a loaded ad (it is shared per site) reports it at once.
		 */
		void preload(AdnetworkWorker worker) {
			// An ad that is already prepared is reported instead of loaded again, so the listener
			// still hears onPrepareSuccess for it.
			if (worker.isPrepared()) {
				onPrepareSuccess(worker);
			} else {
				worker.preload();
			}
		}

		/**
		 * A native ad's notices go to that ad, the others to the movie listener.
		 */
		private AdfurikunMovieListener listener() {
			return nativeAd != null ? nativeAd.notices : movieListener;
		}

		void onPrepareSuccess(AdnetworkWorker worker) {
			// Each notice is dropped silently when neither a native ad nor a movie listener is
			// set.
			if (listener() != null) listener().onPrepareSuccess(appId);
		}

		void onStartPlaying(AdnetworkWorker worker) {
			if (listener() != null) listener().onStartPlaying(appId, worker.getAdnetworkKey());
		}

		void onFinishPlaying(AdnetworkWorker worker) {
			if (listener() != null) listener().onFinishedPlaying(appId, worker.getAdnetworkKey());
		}

		void onFailedPlaying(AdnetworkWorker worker) {
			// The worker is null when play found nothing prepared, which gives a null network key.
			if (listener() != null) listener().onFailedPlaying(appId, worker == null ? null : worker.getAdnetworkKey());
		}

		void onPlayCanceled(AdnetworkWorker worker) {
			// A cancelled play is only logged; no listener hears of it.
			logger.debug("adfurikun", worker.getLogPrefix() + " play canceled");
		}

		void onAdClose(AdnetworkWorker worker) {
			if (listener() != null) listener().onAdClose(appId, worker.getAdnetworkKey());
			// After a close the same worker loads again, or reports at once if it is still
			// prepared, as long as loading is on.
			if (loading) preload(worker);
		}
	}

	private static Bundle toBundle(JSONObject json) {
		Bundle bundle = new Bundle();
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// optString turns numbers and booleans into text, so an option of "skip_disabled":
				// true is stored as "true".
				bundle.putString(key, json.optString(key));
			}
		}
		return bundle;
	}

	private static String encode(String value) {
		// Null becomes an empty string so that a missing platform still gives a well-formed query.
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any final status other than 200 becomes an IOException, which fetchSettings logs.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole body is buffered and then decoded as UTF-8.
				in.transferTo(out);
				return out.toString("UTF-8");
			}
		} finally {
			// Runs on every path, the error status included.
			connection.disconnect();
		}
	}
}
