/*
 * Stand-in for the native map runtime (a renderer, not rebuilt here): the library that
 * JavaSeNativeLoader loads by name on a device does not exist, so its initialize() is shadowed
 * and the runtime's native methods are answered by the other shadows in this package.
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.JavaSeNativeLoader;

/**
 * Lets JavaSeNativeLoader start up with no native library present.
 */
@Implements(JavaSeNativeLoader.class)
public class ShadowJavaSeNativeLoader {

	@Implementation
	protected void initialize() {
		// the runtime's natives are shadowed; there is no library to load
	}
}
