/*
 * Stand-in for the native map runtime: the natives of DictionaryRenderer, plain label and scale
 * settings kept per renderer handle (labels visible, symbol scale factor 1, no label scale range
 * until set). It draws nothing.
 */
package runtime;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.core.renderer.DictionaryRenderer;

@Implements(DictionaryRenderer.class)
public class ShadowDictionaryRenderer {

	private static final class Settings {
		boolean labelsVisible = true;
		double symbolScaleFactor = 1.0, labelMinScale, labelMaxScale;
	}

	private static final Map<Long, Settings> renderers = new HashMap<Long, Settings>();

	private static Settings settings(long handle) {
		synchronized (renderers) {
			Settings settings = renderers.get(handle);
			if (settings == null) {
				throw new IllegalArgumentException("no dictionary renderer " + handle);
			}
			return settings;
		}
	}

	@Implementation
	protected long nativeCreateRenderer() {
		long handle = NativeRuntime.newHandle();
		synchronized (renderers) {
			renderers.put(handle, new Settings());
		}
		return handle;
	}

	@Implementation
	protected boolean nativeGetLabelsVisible(long handle) {
		return settings(handle).labelsVisible;
	}

	@Implementation
	protected void nativeSetLabelsVisible(long handle, boolean value) {
		settings(handle).labelsVisible = value;
	}

	@Implementation
	protected double nativeGetSymbolScaleFactor(long handle) {
		return settings(handle).symbolScaleFactor;
	}

	@Implementation
	protected double nativeGetLabelMinScale(long handle) {
		return settings(handle).labelMinScale;
	}

	@Implementation
	protected void nativeSetLabelMinScale(long handle, double scale) {
		settings(handle).labelMinScale = scale;
	}

	@Implementation
	protected double nativeGetLabelMaxScale(long handle) {
		return settings(handle).labelMaxScale;
	}

	@Implementation
	protected void nativeSetLabelMaxScale(long handle, double scale) {
		settings(handle).labelMaxScale = scale;
	}
}
