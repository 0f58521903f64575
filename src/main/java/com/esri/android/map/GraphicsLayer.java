package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.map.Graphic;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A layer holding graphics, each known by the id it gets when it is added. The layer initializes as
 * soon as its native layer exists.
 */
public class GraphicsLayer extends Layer {

	/** The graphics by id, in the order they were added. */
	private final Map<Integer, Graphic> graphics = Collections
			.synchronizedMap(new LinkedHashMap<Integer, Graphic>());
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

	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	@Override
	public void initLayer() {
		changeStatus(nativeHandle != 0 ? STATUS.INITIALIZED : STATUS.fromInt(-1006));
	}

	/**
	 * Adds a graphic and returns its id, which the graphic held by the layer carries as its uid.
	 */
	public int addGraphic(Graphic graphic) {
		int id = lastId.incrementAndGet();
		graphics.put(id, withId(id, graphic));
		return id;
	}

	/** Replaces the graphic of the given id; an unknown id changes nothing. */
	public void updateGraphic(int id, Graphic graphic) {
		synchronized (graphics) {
			if (graphics.containsKey(id)) {
				graphics.put(id, withId(id, graphic));
			}
		}
	}

	public void removeGraphic(int id) {
		graphics.remove(id);
	}

	public void removeAll() {
		graphics.clear();
	}

	/** The graphic of the given id, or null. */
	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	/** The ids of the graphics, in the order they were added. */
	public int[] getGraphicIDs() {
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
		attributes.put("internalGraphicUniqueID", Integer.valueOf(id));
		return new Graphic(graphic.getGeometry(), graphic.getSymbol(), attributes, graphic.getInfoTemplate());
	}

	native long nativeCreateLayer();
}
