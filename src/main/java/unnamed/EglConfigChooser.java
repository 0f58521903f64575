/*
 * chooseConfig tries an exact RGBA 8888 match with a 16-bit depth buffer, then an exact RGB 565
 * match, and then the first configuration the display offers for OpenGL ES 2 with no other
 * requirement. If none is found it throws IllegalArgumentException. The helpers query
 * configurations in two passes and read their attributes.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 configuration with a 16-bit depth buffer: RGBA 8888 when the display has
 * one, else RGB 565, else the first one offered.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

	private static final int EGL_OPENGL_ES2_BIT = 4;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// eglChooseConfig treats colour sizes as minimums, so choose filters the results for exact
		// sizes. Without that filter a 10-bit configuration could win over an 8-bit one.
		EGLConfig config = choose(egl, display, 8, 8, 8, 8);
		if (config == null) {
			config = choose(egl, display, 5, 6, 5, 0);
		}
		if (config == null) {
			EGLConfig[] configs = configs(egl, display, new int[] { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE });
			// This last pass does not ask for a depth buffer or colour sizes, so the configuration
			// chosen here may have neither.
			config = configs.length > 0 ? configs[0] : null;
		}
		if (config == null) {
			throw new IllegalArgumentException("No OpenGL ES 2 configuration.");
		}
		return config;
	}

	private static EGLConfig choose(EGL10 egl, EGLDisplay display, int red, int green, int blue, int alpha) {
		int[] attributes = { EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
				EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE,
				EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		int[] value = new int[1];
		// A single value array is reused for every attribute read; each comparison uses the value
		// before the next read overwrites it.
		for (EGLConfig config : configs(egl, display, attributes)) {
			// A failed attribute read gives 0, so with the alpha of 0 asked for RGB 565, a failed
			// alpha read still counts as a match.
			if (attribute(egl, display, config, EGL10.EGL_RED_SIZE, value) == red
					&& attribute(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == green
					&& attribute(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == blue
					&& attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE, value) == alpha) {
				return config;
			}
		}
		return null;
	}

	private static EGLConfig[] configs(EGL10 egl, EGLDisplay display, int[] attributes) {
		int[] count = new int[1];
		// The first call, with a null array and size 0, only counts the matches; a failure or a
		// count of 0 gives an empty array instead of null.
		if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
			return new EGLConfig[0];
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attributes, configs, configs.length, count);
		return configs;
	}

	private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name, int[] value) {
		// Returns 0 when the attribute can't be read.
		return egl.eglGetConfigAttrib(display, config, name, value) ? value[0] : 0;
	}
}
