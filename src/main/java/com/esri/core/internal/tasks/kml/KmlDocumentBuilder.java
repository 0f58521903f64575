package com.esri.core.internal.tasks.kml;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.value.KMLFeatureInfo;
import com.esri.core.internal.value.KMLFeatureInfo.FEATURETYPE;
import com.esri.core.internal.value.KmlFolder;
import com.esri.core.internal.value.NetworkLinkInfo;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleFillSymbol$STYLE;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol$STYLE;
import com.esri.core.symbol.Symbol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.KmlLoadListener;
import unnamed.KmlOverlayItem;

/**
 * Reads a KML document (Document, Folder, Placemark with Point, LineString, LinearRing, Polygon and
 * MultiGeometry, Style, StyleMap and styleUrl, GroundOverlay, NetworkLink and ScreenOverlay) and
 * hands its features to the listener: ground overlays first, then polygons, lines and points as
 * graphics projected from WGS84 to the request's spatial reference, then network links. Features
 * get ids in document order, the root folder 0.
 */
public class KmlDocumentBuilder {

	private static final SpatialReference WGS84 = SpatialReference.create(SpatialReference.WKID_WGS84);
	private static final Geometry.Type[] DRAW_ORDER = { Geometry.Type.POLYGON, Geometry.Type.POLYLINE,
			Geometry.Type.POINT };

	private final KmlRequest request;
	private final KmlLoadListener listener;
	private final Map<String, Element> styles = new HashMap<String, Element>();
	/** StyleMap id -> the styleUrl of its normal style. */
	private final Map<String, String> styleMaps = new HashMap<String, String>();
	private final List<KmlFolder> folders = new ArrayList<KmlFolder>();
	private final Map<KmlOverlayItem, Boolean> overlays = new LinkedHashMap<KmlOverlayItem, Boolean>();
	/** Per geometry type: feature id -> graphic, waiting to be handed over in drawing order. */
	private final Map<Geometry.Type, Map<Integer, Graphic>> graphics = new HashMap<Geometry.Type, Map<Integer, Graphic>>();
	private final List<NetworkLinkInfo> networkLinks = new ArrayList<NetworkLinkInfo>();
	private int nextId = 0;

	public KmlDocumentBuilder(KmlRequest request, KmlLoadListener listener) {
		this.request = request;
		this.listener = listener;
		for (Geometry.Type type : DRAW_ORDER) {
			graphics.put(type, new LinkedHashMap<Integer, Graphic>());
		}
	}

	public KmlDocument build() throws IOException {
		Element kml;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			kml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.readDocument()))
					.getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("The KML document can not be read: " + request.url, e);
		}
		readStyles(kml);
		Element top = kml;
		for (Element child : children(kml)) {
			if (is(child, "Document") || is(child, "Folder")) {
				top = child;
			}
		}
		List<KMLFeatureInfo> rootFeatures = new ArrayList<KMLFeatureInfo>();
		folders.add(new KmlFolder(nextId++, isVisible(top), rootFeatures));
		readFeatures(top, rootFeatures);

		for (Map.Entry<KmlOverlayItem, Boolean> overlay : overlays.entrySet()) {
			listener.onGroundOverlay(overlay.getKey(), overlay.getValue());
		}
		Map<Geometry.Type, Map<Integer, Integer>> idMaps = new HashMap<Geometry.Type, Map<Integer, Integer>>();
		for (Geometry.Type type : DRAW_ORDER) {
			Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
			for (Map.Entry<Integer, Graphic> graphic : graphics.get(type).entrySet()) {
				ids.put(graphic.getKey(), listener.onGraphic(type, graphic.getValue()));
			}
			idMaps.put(type, ids);
		}
		for (NetworkLinkInfo link : networkLinks) {
			listener.onNetworkLink(link);
		}
		return new KmlDocument(folders, idMaps);
	}

	private void readStyles(Element element) {
		for (Element child : children(element)) {
			String id = child.getAttribute("id");
			if (is(child, "Style") && id.length() > 0) {
				styles.put(id, child);
			} else if (is(child, "StyleMap") && id.length() > 0) {
				for (Element pair : children(child)) {
					if ("normal".equals(text(child(pair, "key")))) {
						Element inline = child(pair, "Style");
						if (inline != null) {
							styles.put(id, inline);
						} else {
							styleMaps.put(id, text(child(pair, "styleUrl")));
						}
					}
				}
			} else {
				readStyles(child);
			}
		}
	}

	private void readFeatures(Element container, List<KMLFeatureInfo> features) throws IOException {
		for (Element child : children(container)) {
			if (is(child, "Document") || is(child, "Folder")) {
				int id = nextId++;
				List<KMLFeatureInfo> subFeatures = new ArrayList<KMLFeatureInfo>();
				folders.add(new KmlFolder(id, isVisible(child), subFeatures));
				features.add(new KMLFeatureInfo(FEATURETYPE.FOLDER, id));
				readFeatures(child, subFeatures);
			} else if (is(child, "Placemark")) {
				readPlacemark(child, nextId++, features);
			} else if (is(child, "GroundOverlay")) {
				readGroundOverlay(child, nextId++, features);
			} else if (is(child, "NetworkLink")) {
				readNetworkLink(child, nextId++, features);
			} else if (is(child, "ScreenOverlay")) {
				features.add(new KMLFeatureInfo(FEATURETYPE.SCREEN_OVERLAY, nextId++));
			}
		}
	}

	private void readPlacemark(Element placemark, int id, List<KMLFeatureInfo> features) {
		MultiPoint points = new MultiPoint();
		Polyline lines = new Polyline();
		Polygon polygons = new Polygon();
		readGeometry(placemark, points, lines, polygons);
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		attributes.put("name", text(child(placemark, "name")));
		attributes.put("description", text(child(placemark, "description")));
		Element style = child(placemark, "Style");
		if (style == null) {
			style = style(text(child(placemark, "styleUrl")), 0);
		}
		if (points.getPointCount() > 0) {
			Element iconStyle = child(style, "IconStyle");
			String scale = text(child(iconStyle, "scale"));
			Symbol symbol = new SimpleMarkerSymbol(color(iconStyle), (int) Math.round(10 * (scale == null ? 1 : Double
					.parseDouble(scale))), SimpleMarkerSymbol$STYLE.CIRCLE);
			add(Geometry.Type.POINT, FEATURETYPE.POINT, id, points.getPointCount() == 1 ? points.getPoint(0) : points,
					symbol, attributes, features);
		}
		if (!lines.isEmpty()) {
			add(Geometry.Type.POLYLINE, FEATURETYPE.LINE, id, lines, lineSymbol(style), attributes, features);
		}
		if (!polygons.isEmpty()) {
			Element polyStyle = child(style, "PolyStyle");
			boolean fill = !"0".equals(text(child(polyStyle, "fill")));
			add(Geometry.Type.POLYGON, FEATURETYPE.POLYGON, id, polygons, new SimpleFillSymbol(color(polyStyle),
					fill ? SimpleFillSymbol$STYLE.SOLID : SimpleFillSymbol$STYLE.NULL), attributes, features);
		}
	}

	private void add(Geometry.Type type, FEATURETYPE featureType, int id, Geometry geometry, Symbol symbol,
			Map<String, Object> attributes, List<KMLFeatureInfo> features) {
		SpatialReference sr = request.spatialReference;
		if (sr != null && sr.getLatestID() != WGS84.getLatestID()) {
			geometry = GeometryEngine.project(geometry, WGS84, sr);
		}
		graphics.get(type).put(id, new Graphic(geometry, symbol, attributes, null));
		features.add(new KMLFeatureInfo(featureType, id));
	}

	/** Adds the geometries of the element (a Placemark or a MultiGeometry) to the three collections. */
	private void readGeometry(Element element, MultiPoint points, Polyline lines, Polygon polygons) {
		for (Element child : children(element)) {
			if (is(child, "Point")) {
				for (double[] c : coordinates(child)) {
					points.add(c[0], c[1]);
				}
			} else if (is(child, "LineString")) {
				addPath(lines, coordinates(child), false);
			} else if (is(child, "LinearRing")) {
				addPath(polygons, coordinates(child), true);
			} else if (is(child, "Polygon")) {
				for (Element boundary : children(child)) {
					Element ring = child(boundary, "LinearRing");
					if (ring != null) {
						addPath(polygons, coordinates(ring), true);
					}
				}
			} else if (is(child, "MultiGeometry")) {
				readGeometry(child, points, lines, polygons);
			}
		}
	}

	/** A ring's closing point, which repeats its first, is left out: polygon paths close by themselves. */
	private static void addPath(MultiPath path, List<double[]> coordinates, boolean ring) {
		int count = coordinates.size();
		if (ring && count > 1 && coordinates.get(0)[0] == coordinates.get(count - 1)[0]
				&& coordinates.get(0)[1] == coordinates.get(count - 1)[1]) {
			count--;
		}
		for (int i = 0; i < count; i++) {
			double[] c = coordinates.get(i);
			if (i == 0) {
				path.startPath(c[0], c[1]);
			} else {
				path.lineTo(c[0], c[1]);
			}
		}
	}

	/** The "lon,lat[,alt]" tuples of the element's coordinates. */
	private static List<double[]> coordinates(Element element) {
		List<double[]> list = new ArrayList<double[]>();
		String text = text(child(element, "coordinates"));
		if (text != null) {
			for (String tuple : text.trim().split("\\s+")) {
				String[] parts = tuple.split(",");
				if (parts.length >= 2) {
					list.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
				}
			}
		}
		return list;
	}

	private void readGroundOverlay(Element overlay, int id, List<KMLFeatureInfo> features) {
		KmlOverlayItem item = new KmlOverlayItem();
		item.featureId = id;
		Element box = child(overlay, "LatLonBox");
		item.north = number(child(box, "north"), 0);
		item.south = number(child(box, "south"), 0);
		item.east = number(child(box, "east"), 0);
		item.west = number(child(box, "west"), 0);
		item.rotation = number(child(box, "rotation"), 0);
		String href = text(child(child(overlay, "Icon"), "href"));
		try {
			item.image = href == null ? null : request.readResource(href);
		} catch (Exception e) {
			// the overlay stays without an image and reports so when it is drawn
		}
		overlays.put(item, isVisible(overlay));
		features.add(new KMLFeatureInfo(FEATURETYPE.GROUND_OVERLAY, id));
	}

	private void readNetworkLink(Element networkLink, int id, List<KMLFeatureInfo> features) throws IOException {
		Element link = child(networkLink, "Link");
		if (link == null) {
			link = child(networkLink, "Url");
		}
		String href = text(child(link, "href"));
		String viewRefreshMode = text(child(link, "viewRefreshMode"));
		Element viewFormat = child(link, "viewFormat");
		String format = viewFormat != null ? text(viewFormat)
				: "onStop".equals(viewRefreshMode) ? "BBOX=[bboxWest],[bboxSouth],[bboxEast],[bboxNorth]" : null;
		int boundScale = child(link, "viewBoundScale") == null ? -1
				: (int) Math.round(number(child(link, "viewBoundScale"), 1));
		networkLinks.add(new NetworkLinkInfo(id, text(child(networkLink, "name")), href == null ? null
				: request.resolve(href), text(child(link, "httpQuery")), format, boundScale,
				text(child(link, "refreshMode")), (int) Math.ceil(number(child(link, "refreshInterval"), 0)),
				viewRefreshMode, boundScale));
		features.add(new KMLFeatureInfo(FEATURETYPE.NETWORK_LINK, id));
	}

	/** The style an url (#id, also of a StyleMap) names in this document, or null. */
	private Element style(String url, int depth) {
		if (url == null || depth > 4) {
			return null;
		}
		String id = url.substring(url.indexOf('#') + 1);
		return styles.containsKey(id) ? styles.get(id) : style(styleMaps.get(id), depth + 1);
	}

	/** The color of a sub-style (KML aabbggrr) as ARGB; white when none is given. */
	private static int color(Element subStyle) {
		String text = text(child(subStyle, "color"));
		if (text == null || text.length() != 8) {
			return 0xffffffff;
		}
		long abgr = Long.parseLong(text, 16);
		return (int) ((abgr & 0xff00ff00L) | ((abgr & 0xff) << 16) | ((abgr >> 16) & 0xff));
	}

	private static SimpleLineSymbol lineSymbol(Element style) {
		Element lineStyle = child(style, "LineStyle");
		return new SimpleLineSymbol(color(lineStyle), (float) number(child(lineStyle, "width"), 1));
	}

	private static boolean isVisible(Element feature) {
		return !"0".equals(text(child(feature, "visibility")));
	}

	private static double number(Element element, double defaultValue) {
		String text = text(element);
		return text == null || text.length() == 0 ? defaultValue : Double.parseDouble(text);
	}

	private static boolean is(Node node, String localName) {
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		return name.equals(localName) || name.endsWith(":" + localName);
	}

	private static List<Element> children(Element element) {
		List<Element> list = new ArrayList<Element>();
		for (Node node = element == null ? null : element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private static Element child(Element element, String localName) {
		for (Element child : children(element)) {
			if (is(child, localName)) {
				return child;
			}
		}
		return null;
	}

	private static String text(Element element) {
		return element == null ? null : element.getTextContent().trim();
	}
}
