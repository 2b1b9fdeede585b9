/*
 * Base for one ad network's adapter: subclasses load and play ads and call the notify methods,
 * which forward each event to the Mediator that owns the worker. The failure, cancel and close
 * notices clear the playing flag, and that flag, together with destroy, decides isUnavailable.
 * markPlayStart and markPlayEnd time a play for the detail log, so markPlayEnd gives a meaningful
 * duration only after markPlayStart.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

/**
 * One ad network of an app id. AdfurikunSdk hands it the activity, the network's options from the
 * app id's settings and the mediator that its notices go to.
 */
abstract class AdnetworkWorker {
	protected Activity activity;
	protected Bundle options;
	protected LogUtil logger = new LogUtil();
	protected boolean playbackEnded;
	/**
	 * Set by AdfurikunSdk before initWorker runs; every notify method and getLogPrefix go through
	 * it.
	 */
	AdfurikunSdk.Mediator mediator;
	private boolean playing;
	private boolean destroyed;
	private long playStartTime;

	public abstract void preload();
	public abstract boolean isPrepared();
	public abstract void play();
	public abstract void initWorker();
	public abstract boolean isEnable();
	public abstract boolean isProvideTestMode();
	public abstract String getAdnetworkKey();
	public abstract String getAdnetworkName();

	/**
	 * A destroyed worker, or one whose ad is on screen, cannot be played.
	 */
	public boolean isUnavailable() {
		return destroyed || playing;
	}

	public String getLogPrefix() {
		return mediator.appId + " " + getAdnetworkName() + "(" + getAdnetworkKey() + ")";
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isSkipDisabled() {
		// Reads the option as text; a missing key, or any text other than true in any case, gives
		// false.
		return Boolean.parseBoolean(options.getString("skip_disabled"));
	}

	public void destroy() {
		// Only sets the flag; the worker keeps its mediator and can still send notices.
		destroyed = true;
	}

	/**
	 * The ad network is available when its SDK's class can be loaded.
	 */
	public boolean isAdnetworkAvailable(String key, String className) {
		try {
			// Loading the class also runs its static initialiser.
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			logger.debug("adfurikun", key + ": " + className + " is not found");
			return false;
		}
	}

	public void notifyPrepareSuccess() {
		mediator.onPrepareSuccess(this);
	}

	public void notifyStartPlaying() {
		mediator.onStartPlaying(this);
	}

	public void notifyFinishPlaying() {
		mediator.onFinishPlaying(this);
	}

	public void notifyFailedPlaying() {
		// Playing is cleared before the mediator hears, so a listener reacting to the notice
		// already finds the worker available.
		setPlaying(false);
		mediator.onFailedPlaying(this);
	}

	public void notifyPlayCanceled() {
		setPlaying(false);
		mediator.onPlayCanceled(this);
	}

	public void notifyAdClose() {
		setPlaying(false);
		mediator.onAdClose(this);
	}

	public void markPlayStart() {
		playStartTime = System.currentTimeMillis();
	}

	public void markPlayEnd() {
		// For example, a play marked at 1000 ms and ended at 3500 ms logs played 2500 ms.
		logger.detail("adfurikun", getLogPrefix() + " played " + (System.currentTimeMillis() - playStartTime) + " ms");
	}
}
