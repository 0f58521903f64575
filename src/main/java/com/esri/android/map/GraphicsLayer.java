/*
 * Keeps a Java-side map of graphics keyed by ids from an atomic counter, and mirrors each change
 * to the native layer when the native handle is nonzero. Every mutation holds the map's own lock
 * across both the map change and the native call, so the two sides see changes in the same order.
 * Graphics are stored as copies whose attributes carry the id, and their JSON is what the native
 * layer receives. Subclasses can defer initialization by passing false to the protected
 * constructor.
 */
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A layer holding graphics, each known by the id it gets when it is added. The layer initializes as
 * soon as its native layer exists. Each graphic added, updated or removed is handed on to the native
 * layer, which draws it, as its JSON.
 */
public class GraphicsLayer extends Layer {

	/** The graphics by id, in the order they were added. */
	private final Map<Integer, Graphic> graphics = Collections
			.synchronizedMap(new LinkedHashMap<Integer, Graphic>());
	/**
	 * Ids start at 1 and are never handed out again, even after removeAll.
	 */
	private final AtomicInteger lastId = new AtomicInteger(0);

	public GraphicsLayer() {
		this(true);
	}

	/** With initialize false only the native layer is made; a subclass initializes it later. */
	protected GraphicsLayer(boolean initialize) {
		super();
		if (initialize) {
			initLayer();
		}
	}

	/** Wraps a graphics layer the map runtime holds already, such as the map's location layer. */
	public GraphicsLayer(long handle) {
		super(handle);
		initLayer();
	}

	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	@Override
	public void initLayer() {
		// A zero handle means the native layer was not made, so the status becomes the
		// graphics-layer init failure instead of INITIALIZED.
		changeStatus(nativeHandle != 0 ? STATUS.INITIALIZED : STATUS.fromInt(EsriStatusException.INIT_FAILED_GRAPHICS_LAYER));
	}

	/**
	 * Adds a graphic and returns its id, which the graphic held by the layer carries as its uid.
	 */
	public int addGraphic(Graphic graphic) {
		int id = lastId.incrementAndGet();
		// Built outside the lock as a new Graphic with a new attribute map, so the caller's
		// graphic is not changed.
		Graphic held = withId(id, graphic);
		synchronized (graphics) {
			graphics.put(id, held);
			// With no native handle the graphic is still held and gets an id; it is only not
			// passed to the native layer.
			if (nativeHandle != 0L) {
				nativeAddGraphic(nativeHandle, id, toJson(held));
			}
		}
		return id;
	}

	/** Replaces the graphic of the given id; an unknown id changes nothing. */
	public void updateGraphic(int id, Graphic graphic) {
		synchronized (graphics) {
			// Unknown ids are ignored, so the native layer is only ever updated for an id it was
			// given.
			if (graphics.containsKey(id)) {
				Graphic held = withId(id, graphic);
				graphics.put(id, held);
				if (nativeHandle != 0L) {
					nativeUpdateGraphic(nativeHandle, id, toJson(held));
				}
			}
		}
	}

	public void removeGraphic(int id) {
		synchronized (graphics) {
			// The native remove runs only for an id that was actually held.
			if (graphics.remove(id) != null && nativeHandle != 0L) {
				nativeRemoveGraphic(nativeHandle, id);
			}
		}
	}

	public void removeAll() {
		synchronized (graphics) {
			graphics.clear();
			if (nativeHandle != 0L) {
				nativeRemoveAll(nativeHandle);
			}
		}
	}

	/** The graphic of the given id, or null. */
	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	/** The ids of the graphics, in the order they were added. */
	public int[] getGraphicIDs() {
		// Holds the lock while iterating, because a synchronized map does not guard iteration by
		// itself.
		synchronized (graphics) {
			int[] ids = new int[graphics.size()];
			int i = 0;
			for (Integer id : graphics.keySet()) {
				ids[i++] = id;
			}
			return ids;
		}
	}

	private static Graphic withId(int id, Graphic graphic) {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>(graphic.getAttributes());
		// Overwrites any internalGraphicUniqueID the caller set with the layer's id.
		attributes.put("internalGraphicUniqueID", Integer.valueOf(id));
		return new Graphic(graphic.getGeometry(), graphic.getSymbol(), attributes, graphic.getInfoTemplate());
	}

	/** The graphic as the native layer takes it: {"geometry":...,"attributes":{...}}. */
	private static String toJson(Graphic graphic) {
		try {
			return JsonSupport.graphicToJson(graphic, null);
		} catch (IOException e) {
			// Rethrown unchecked so that add and update need no throws clause.
			throw new RuntimeException(e);
		}
	}

	native long nativeCreateLayer();

	native void nativeAddGraphic(long handle, int id, String json);

	native void nativeUpdateGraphic(long handle, int id, String json);

	native void nativeRemoveGraphic(long handle, int id);

	native void nativeRemoveAll(long handle);

	protected native void nativeSetGraphicVisible(long handle, int id, boolean visible);
}
