/*
 * Stand-in for the native map runtime: the natives of GroupLayer, an ordered list of child layer
 * handles per group handle, kept in NativeRuntime.
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.GroupLayer;

import runtime.NativeRuntime.LayerState;

@Implements(GroupLayer.class)
public class ShadowGroupLayer extends ShadowLayer {

	@Implementation
	protected long nativeCreateLayer() {
		return createHandle(NativeRuntime.GROUP, realLayer);
	}

	@Implementation
	protected int nativeAddLayer(long handle, long child) {
		return read(handle, group -> attach(group, child) ? group.children.size() - 1 : -1, -1);
	}

	@Implementation
	protected boolean nativeInsertLayer(long handle, long child, int index) {
		return read(handle, group -> {
			if (!attach(group, child)) {
				return false;
			}
			if (index >= 0 && index < group.children.size() - 1) {
				group.children.add(index, group.children.remove(group.children.size() - 1));
			}
			return true;
		}, false);
	}

	/** Appends the child; the map the group is in takes the new layer at its next update. */
	private static boolean attach(LayerState group, long child) {
		LayerState layer = NativeRuntime.layer(child);
		if (layer == null || layer == group) {
			return false;
		}
		group.children.add(child);
		layer.parent = group.handle;
		NativeRuntime.scheduleUpdate(NativeRuntime.mapOf(group));
		return true;
	}

	@Implementation
	protected void nativeRemoveLayer(long handle, int index) {
		change(handle, group -> {
			if (index >= 0 && index < group.children.size()) {
				detach(group.children.remove(index));
			}
		});
	}

	@Implementation
	protected void nativeClear(long handle) {
		change(handle, group -> {
			for (Long child : group.children) {
				detach(child);
			}
			group.children.clear();
		});
	}

	private static void detach(long child) {
		LayerState layer = NativeRuntime.layers.get(child);
		if (layer != null) {
			layer.parent = 0;
			NativeRuntime.detach(layer);
		}
	}

	@Implementation
	protected boolean nativeQueryLayerByName(long handle, long child, String name) {
		synchronized (NativeRuntime.LOCK) {
			LayerState group = NativeRuntime.layer(handle);
			LayerState layer = NativeRuntime.layer(child);
			return group != null && layer != null && group.children.contains(child) && name != null
					&& name.equalsIgnoreCase(layer.name);
		}
	}

	@Implementation
	protected boolean nativeQueryLayerByIndex(long handle, long child, int index) {
		return read(handle, group -> index >= 0 && index < group.children.size() && group.children.get(index) == child,
				false);
	}

	@Implementation
	protected int nativeLayerCount(long handle) {
		return read(handle, group -> group.children.size(), 0);
	}

	/** The union of the children's full extents (nested groups included), or null when none is known. */
	@Implementation
	protected double[] nativeGetGroupLayerFullExtent(long handle) {
		return read(handle, group -> union(group, null), null);
	}

	private static double[] union(LayerState group, double[] extent) {
		for (Long child : group.children) {
			LayerState layer = NativeRuntime.layer(child);
			if (layer == null) {
				continue;
			}
			double[] e = layer.kind == NativeRuntime.GROUP ? union(layer, null) : layer.fullExtent;
			if (e != null) {
				extent = extent == null ? e.clone()
						: new double[] { Math.min(extent[0], e[0]), Math.min(extent[1], e[1]),
								Math.max(extent[2], e[2]), Math.max(extent[3], e[3]) };
			}
		}
		return extent;
	}

	/** A handle of the runtime callback that asks this group for a new graphics layer. */
	@Implementation
	protected long nativeCreateAddGraphicLayerRequestCallback() {
		long callback = NativeRuntime.newHandle();
		synchronized (NativeRuntime.LOCK) {
			NativeRuntime.graphicsLayerRequests.put(callback, realLayer.nativeHandle);
		}
		return callback;
	}
}
