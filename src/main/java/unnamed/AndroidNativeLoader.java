/*
 * Implements the NativeLoader hook for Android and always reports false from isSE.
 */
package unnamed;

import com.esri.core.internal.util.NativeLoader;

/**
 * Loads the native map runtime on an Android (Dalvik) VM.
 */
public class AndroidNativeLoader implements NativeLoader {

	private static boolean loaded;

	@Override
	public synchronized void initialize() {
		if (!loaded) {
			System.loadLibrary("GLMapCore");
			// The flag is set only after loadLibrary returns, so a load that throws is tried again
			// on the next call.
			loaded = true;
		}
	}

	@Override
	@Deprecated
	public boolean isSE() {
		return false;
	}
}
