/*
 * Holds one shared PluginImpl and forwards executor registration to it. NCallback adapts the
 * plugin library's Callback interface onto a PluginImpl.PluginCallback.
 */
package com.obbedex.services.external;

import com.obbedex.services.external.hex.PluginImpl;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

@SuppressWarnings("unused")
public final class MPayBridge {
	public static final class NCallback implements Callback {
		private PluginImpl.PluginCallback mCallback = null;

		public NCallback(final PluginImpl.PluginCallback callback) {
			mCallback = callback;
		}

		@Override
		public void invoke(int resultCode, String input) {
			if (mCallback != null) {
				mCallback.onResult(resultCode, input);
			}
			// Clearing the reference makes the callback one-shot: only the first invoke reaches
			// the wrapped callback, and later ones do nothing.
			mCallback = null;
		}
	}

	private static MPayBridge sInstance = null;

	public static MPayBridge getInstance() {
		if (sInstance == null) {
			// Checked again under the lock, so threads that pass the first check together still
			// create a single bridge.
			synchronized (PluginImpl.class) {
				if (sInstance == null) {
					sInstance = new MPayBridge();
				}
			}
		}
		return sInstance;
	}

	private final PluginImpl impl = new PluginImpl();

	public final PluginImpl getImpl() {
		return impl;
	}

	public void registerExecutor(MPayPluginExecutor executor) {
		getImpl().registerExecutor(executor);
	}
}
