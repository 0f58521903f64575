/*
 * Loads the native library the first time initialize runs and reports itself as a Java SE loader.
 */
package unnamed;

import com.esri.core.internal.util.NativeLoader;

/**
 * Loads the native map runtime on a Java SE VM.
 */
public class JavaSeNativeLoader implements NativeLoader {

	private static boolean loaded;

	@Override
	public synchronized void initialize() {
		// The static flag makes later calls on any instance return without loading again.
		if (!loaded) {
			System.loadLibrary("GLMapCore");
			loaded = true;
		}
	}

	@Override
	@Deprecated
	public boolean isSE() {
		return true;
	}
}
