package com.esri.core.internal.util;

/**
 * Specific functionality to the SDK currently either Android or JavaSE.
 */
public interface NativeLoader {

	/**
	 * Called on the loader that PlatformInfo picks for the running VM.
	 */
	void initialize();
	
	@Deprecated
	boolean isSE();
}
