/*
 * Adapts the AMoAd interstitial video to the Adfurikun worker contract. initWorker builds the
 * shared AMoAd instance from the "sid" and "tag" options and attaches one cached listener. preload
 * loads the video on the UI thread, isPrepared reports whether it has loaded, and play shows it.
 * The listener turns AMoAd callbacks into the base worker's notify calls. The playbackEnded flag
 * is cleared by play and set on completion, so any further start or complete callbacks for that
 * showing are ignored.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import com.amoad.AMoAdInterstitialVideo;
import com.amoad.AdResult;
import com.common.util.StringUtil;

class AdnetworkWorker_6010 extends AdnetworkWorker {
	public static final String ADNETWORK_KEY = "6010";
	public static final String ADNETWORK_NAME = "AMoAd";

	private String siteId;
	private String tag;

	private AMoAdInterstitialVideo interstitial;
	private AMoAdInterstitialVideo.Listener videoListener;

	@Override
	public void preload() {
		// When initWorker found no site id, interstitial stays null, so preload does nothing and
		// isPrepared returns false.
		if (interstitial!=null) {
			// A load is requested only when no video is loaded yet, so repeated preload calls do
			// not reload a ready ad.
			if (!interstitial.isLoaded()) {
				ThreadHelper.runOnUiThread(this.activity, new Runnable() {
					@Override
					public void run() {
						interstitial.load(activity.getApplicationContext());
					}
				});
			}
		}
	}

	@Override
	public boolean isPrepared() {
		boolean can = false;
		if (interstitial!=null) {
			// A loaded video is not enough on its own: isUnavailable from the base worker can
			// still hold readiness back.
			can = interstitial.isLoaded() && ! isUnavailable();
		}
		logger.debug("adfurikun", String.format("%s: try isPrepared: %s", getLogPrefix(), can) );
		return can;
	}

	@Override
	public void play() {
		logger.debug("adfurikun", getLogPrefix() + " : play");
		// Clearing the flag lets this showing's onStart and onComplete callbacks through again.
		playbackEnded = false;

		interstitial.show(this.activity.getApplicationContext());
		setPlaying(true);
	}

	@Override
	public void initWorker() {
		logger.debug("adfurikun", getLogPrefix() + " init");
		siteId = options.getString("sid");
		tag = options.getString("tag");
		if (StringUtil.isEmpty(siteId)) {return;}

		//  動画インタースティシャルアドを生成
		interstitial = AMoAdInterstitialVideo.sharedInstance(activity.getApplicationContext(), siteId, tag);
		if (interstitial == null) {
			logger.debug("adfurikun", getLogPrefix() + " : init is failed. sid : " + siteId + " tag : " + tag);
			return;
		}
		// The video can be cancelled only when skipping is not disabled for this worker.
		interstitial.setCancellable(!isSkipDisabled());
		interstitial.setListener(getVideoListener());
	}

	@Override
	public void destroy() {
		super.destroy();
		if (interstitial != null) {
			interstitial.dismiss(activity.getApplicationContext());
		}
	}

	@Override
	public boolean isEnable() {
		// The network counts as available only when the base check accepts both this key and the
		// AMoAd class name.
		return isAdnetworkAvailable(ADNETWORK_KEY, "com.amoad.AMoAdInterstitialVideo");
	}

	/**
	 * AMoAdInterstitialの動画リスナー
	 */
	private AMoAdInterstitialVideo.Listener getVideoListener() {

		// The listener is built once and reused, so every initWorker call attaches the same
		// instance.
		if (videoListener == null) {

			videoListener = new AMoAdInterstitialVideo.Listener() {

				@Override
				public void onLoad(AMoAdInterstitialVideo amoAdInterstitialVideo, AdResult adResult) {
					logger.debug("adfurikun", getLogPrefix() + " AMoAdInterstitialVideo.Listener().onLoad : " + adResult.name());

					// Only Success triggers a notification; any other load result is logged and
					// nothing further is reported.
					switch (adResult) {
						case Success:
							notifyPrepareSuccess();
							break;
						default:
							break;
					}
				}

				@Override
				public void onStart(AMoAdInterstitialVideo amoAdInterstitialVideo) {
					if(playbackEnded) { return; }
					logger.detail("adfurikun", getLogPrefix() + " AMoAdInterstitialVideo.Listener() onStart");
					notifyStartPlaying();
					markPlayStart();
				}

				@Override
				public void onComplete(AMoAdInterstitialVideo amoAdInterstitialVideo) {
					if(playbackEnded) { return; }
					logger.detail("adfurikun", getLogPrefix() + " AMoAdInterstitialVideo.Listener() onComplete");
					// Play end is marked before the finish notification, and the flag is set last
					// so that a repeated onComplete is ignored.
					markPlayEnd();
					notifyFinishPlaying();

					playbackEnded = true;
				}

				@Override
				public void onFailed(AMoAdInterstitialVideo amoAdInterstitialVideo) {
					logger.detail("adfurikun", getLogPrefix() + " AMoAdInterstitialVideo.Listener() onFailed");
					// A failure is reported as a failed playback followed by an ad close.
					notifyFailedPlaying();
					notifyAdClose();
				}

				@Override
				public void onShown(AMoAdInterstitialVideo amoAdInterstitialVideo) {
					logger.detail("adfurikun", getLogPrefix() + " AMoAdInterstitialVideo.Listener() onShown");
				}

				@Override
				public void onDismissed(AMoAdInterstitialVideo amoAdInterstitialVideo) {
					logger.detail("adfurikun", getLogPrefix() + " AMoAdInterstitialVideo.Listener() onDismissed");
					// Dismissal always reports a cancel followed by a close, without checking
					// playbackEnded, so it also fires after a completed showing.
					notifyPlayCanceled();
					notifyAdClose();
				}

				@Override
				public void onClick(AMoAdInterstitialVideo amoAdInterstitialVideo) {
					logger.detail("adfurikun", getLogPrefix() + " AMoAdInterstitialVideo.Listener() onClick");
				}
			};
		}
		return videoListener;
	}

	@Override
	public boolean isProvideTestMode() {
		// This network offers no test mode, so the worker never reports test-mode support.
		return false;
	}

	@Override
	public String getAdnetworkKey() {
		return ADNETWORK_KEY;
	}

	@Override
	public String getAdnetworkName() {
		return ADNETWORK_NAME;
	}
}
