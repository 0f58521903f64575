/*
 * Stand-in for the native map runtime: the natives of GraphicsLayer. Per layer handle it keeps the
 * graphics it would draw (the JSON handed on for each id) and which of them are visible; it draws
 * nothing.
 */
package runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.GraphicsLayer;

@Implements(GraphicsLayer.class)
public class ShadowGraphicsLayer extends ShadowLayer {

	/** The JSON of the visible graphics of the layer handle, in the order they were added. */
	public static List<String> drawn(long handle) {
		return read(handle, layer -> {
			List<String> visible = new ArrayList<String>();
			for (Map.Entry<Integer, String> graphic : layer.graphics.entrySet()) {
				if (!layer.hiddenGraphics.contains(graphic.getKey())) {
					visible.add(graphic.getValue());
				}
			}
			return visible;
		}, new ArrayList<String>());
	}

	@Implementation
	protected long nativeCreateLayer() {
		return createHandle(NativeRuntime.GRAPHICS, realLayer);
	}

	@Implementation
	protected void nativeAddGraphic(long handle, int id, String json) {
		change(handle, layer -> layer.graphics.put(id, json));
	}

	@Implementation
	protected void nativeUpdateGraphic(long handle, int id, String json) {
		change(handle, layer -> layer.graphics.replace(id, json));
	}

	@Implementation
	protected void nativeRemoveGraphic(long handle, int id) {
		change(handle, layer -> {
			layer.graphics.remove(id);
			layer.hiddenGraphics.remove(id);
		});
	}

	@Implementation
	protected void nativeRemoveAll(long handle) {
		change(handle, layer -> {
			layer.graphics.clear();
			layer.hiddenGraphics.clear();
		});
	}

	@Implementation
	protected void nativeSetGraphicVisible(long handle, int id, boolean visible) {
		change(handle, layer -> {
			if (visible) {
				layer.hiddenGraphics.remove(id);
			} else if (layer.graphics.containsKey(id)) {
				layer.hiddenGraphics.add(id);
			}
		});
	}
}
