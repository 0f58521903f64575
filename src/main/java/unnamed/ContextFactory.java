/*
 * Creates and destroys the EGL context of one map surface, each time asking for client version 2.
 * Every EGL call is checked through MapSurface.checkEglError, and the surface is named in the
 * message.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import com.esri.android.map.MapSurface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates the OpenGL ES 2 context of a map surface and destroys it.
 */
public class ContextFactory implements GLSurfaceView.EGLContextFactory {

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	private final MapSurface surface;

	public ContextFactory(MapSurface surface) {
		this.surface = surface;
	}

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// The check runs before the create as well as after, so an EGL error raised by an earlier
		// call can be told apart from one raised here.
		MapSurface.checkEglError("Before eglCreateContext", egl);
		// The attribute list is name/value pairs, here the client version set to 2, and it ends
		// with EGL_NONE.
		int[] attributes = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		// EGL_NO_CONTEXT as the share context means this context shares no objects with any other.
		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
		MapSurface.checkEglError("After eglCreateContext of " + surface, egl);
		return context;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
		MapSurface.checkEglError("After eglDestroyContext of " + surface, egl);
	}
}
