/*
 * Builds the map view from the intent. Without a web map URL it makes a blank map with a fixed
 * extent; with one it opens that web map. When a server URL is given, it adds service, tile and
 * WMS layers before the overlay group and CSV and KML layers after it. One status listener records
 * the latest status of the map and of each layer, and describe() reads those statuses together
 * with the layer tree to build a text report. With a web map, the overlay group is added only once
 * the listener has seen every base map and operational layer. Lifecycle callbacks pause and resume
 * the map and recycle the KML layer on destroy.
 */
package com.esri.android.map.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.esri.android.map.CSVLayer;
import com.esri.android.map.CSVLayer$CSVConfig;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.android.map.ogc.KMLLayer;
import com.esri.android.map.ogc.WMSLayer;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol$STYLE;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The example app: a map in web mercator showing an extent, with a group layer that holds a graphics
 * layer with one point and, when the intent names a server (the stand-in), a tiled and a dynamic map
 * service layer, OpenStreetMap tiles, a WMS layer, a CSV layer and a KML layer read from it. It keeps
 * the last status that the map reported for itself and for each layer. Started with the URL of a web
 * map in the intent's "webmap" extra, it opens that web map instead and puts the group layer on top
 * once the web map's layers are all in.
 */
public class MapActivity extends Activity {

	/** The intent extra with the base URL of the server of the service layers and the CSV and KML files. */
	static final String SERVER = "server";
	/**
	 * The intent extra holding a web map URL; when it is present the map is opened from it and the
	 * fixed extent is not used.
	 */
	static final String WEB_MAP = "webmap";

	MapView mapView;
	/**
	 * Holds the graphics layer; it is added to the map in onCreate, or by the web map listener
	 * once that map's layers are all in.
	 */
	GroupLayer overlays;
	CSVLayer csvLayer;
	KMLLayer kmlLayer;
	/**
	 * The last status per source, either the map itself or a layer. A later report for the same
	 * source overwrites the earlier one, and LinkedHashMap keeps the order of first report.
	 */
	final Map<Object, OnStatusChangedListener.STATUS> statuses = new LinkedHashMap<Object, OnStatusChangedListener.STATUS>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is absent, which selects the blank map with its own extent.
		String webMapUrl = getIntent().getStringExtra(WEB_MAP);
		if (webMapUrl == null) {
			// The extent runs x from -2,000,000 to 2,000,000 and y from -1,000,000 to 1,000,000.
			// That is a 2:1 rectangle centred on the origin, where the single graphic sits.
			mapView = new MapView(this, SpatialReference.create(102100), new Envelope(-2000000, -1000000, 2000000,
					1000000));
		} else {
			mapView = new MapView(this, webMapUrl, null, null, null, new OnWebMapLoadListener() {
				// Counts the layers reported so far; each listener instance starts from zero.
				private int added;

				@Override
				public void onWebMapLayerAdd(MapView map, WebMap webMap, WebMapLayer webMapLayer, Layer layer,
						UserCredentials credentials) {
					// Fires when the count reaches base map layers plus operational layers, e.g. 1
					// + 2 = 3 on the third call. Because the counter only grows and the test is
					// equality, the overlays are added at most once.
					if (++added == webMap.getBaseMap().getBaseMapLayers().size() + webMap.getOperationalLayers().size()) {
						mapView.addLayer(overlays);
					}
				}

				@Override
				public MapLoadAction<UserCredentials> onWebMapLoadError(MapView map, WebMap webMap,
						WebMapLayer webMapLayer, Layer layer, Throwable error, UserCredentials credentials) {
					// Any layer that fails to load cancels opening the whole web map, and no
					// credentials are offered for a retry.
					return new MapLoadAction<UserCredentials>(MapLoadAction.Action.CANCEL_OPEN, null);
				}
			});
		}
		mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				// Overwrites the previous status of that source, so describe() only sees the
				// latest.
				statuses.put(source, status);
			}
		});

		String server = getIntent().getStringExtra(SERVER);
		if (server != null) {
			// The service layers are added before the overlay group, so they come earlier in the
			// map's layer list.
			mapView.addLayer(new ArcGISTiledMapServiceLayer(server + "/maps/rest/services/World_Street_Map/MapServer"));
			mapView.addLayer(new ArcGISDynamicMapServiceLayer(server + "/maps/rest/services/Cities/MapServer"));
			// Two tile URL templates with a {KEY} placeholder and zoom levels 0 to 19; the key is
			// set right after construction.
			OpenStreetMapLayer tiles = new OpenStreetMapLayer(new String[] { server + "/osm/{KEY}/a",
					server + "/osm/{KEY}/b" }, 0, 19, "Map tiles from the stand-in server", true);
			tiles.setKey("stand-in-osm-key");
			tiles.setName("streets");
			mapView.addLayer(tiles);
			WMSLayer wms = new WMSLayer(server + "/wms/world", new String[] { "rivers" });
			wms.setName("rivers");
			mapView.addLayer(wms);
		}

		GraphicsLayer graphics = new GraphicsLayer();
		graphics.setName("places");
		graphics.addGraphic(new Graphic(new Point(0, 0), new SimpleMarkerSymbol(Color.RED, 12,
				SimpleMarkerSymbol$STYLE.CIRCLE)));
		overlays = new GroupLayer();
		overlays.setName("overlays");
		overlays.addLayer(graphics);
		// With a web map, the listener adds the group instead, after all the web map's layers.
		if (webMapUrl == null) {
			mapView.addLayer(overlays);
		}
		mapView.setEsriLogoVisible(true);

		// The CSV and KML layers are added after the overlay group, so they follow it in the layer
		// list.
		if (server != null) {
			CSVLayer$CSVConfig config = new CSVLayer$CSVConfig();
			config.url = server + "/features/files/points.csv";
			config.latitudeField = "lat";
			config.longitudeField = "lon";
			config.columnDelimiter = ",";
			// The config's url is also passed as the layer's source.
			csvLayer = new CSVLayer(config.url, config);
			csvLayer.setName("points");
			mapView.addLayer(csvLayer);
			// The layer is already on the map when its background reading starts.
			csvLayer.initializeInBackground();
			kmlLayer = new KMLLayer(server + "/features/files/places.kml", SpatialReference.create(102100));
			kmlLayer.setName("places");
			mapView.addLayer(kmlLayer);
		}

		setContentView(mapView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (kmlLayer != null) {
			// stops the refresh of its network link
			kmlLayer.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.unpause();
	}

	/** What the map shows: its state, then each layer with its status. */
	String describe() {
		StringBuilder text = new StringBuilder();
		// Starts empty, with all coordinates NaN, so a map with no extent yet prints NaN instead
		// of failing.
		Envelope extent = new Envelope();
		if (mapView.getExtent() != null) {
			mapView.getExtent().queryEnvelope(extent);
		}
		// The status stays null until the listener has heard from the map itself, and the spatial
		// reference prints null while the map has none.
		text.append("map: ").append(mapView.isLoaded() ? "loaded" : "not loaded").append(", status ")
				.append(statuses.get(mapView)).append(", spatial reference ")
				.append(mapView.getSpatialReference() == null ? null : mapView.getSpatialReference().getID())
				.append(", extent ").append(extent.getXMin()).append(",").append(extent.getYMin()).append(" ")
				.append(extent.getXMax()).append(",").append(extent.getYMax()).append(", resolution ")
				.append(mapView.getResolution()).append('\n');
		// Top-level layers get a two-space indent, and each group level adds two more.
		for (Layer layer : mapView.getLayers()) {
			describe(layer, "  ", text);
		}
		return text.toString();
	}

	/**
	 * Writes one line per layer: class name, quoted name, the title if any, whether it is
	 * initialized, the last status if one was reported, and for graphics layers the graphic count.
	 * It then recurses into group members with a deeper indent.
	 */
	private void describe(Layer layer, String indent, StringBuilder text) {
		text.append(indent).append(layer.getClass().getSimpleName()).append(" \"").append(layer.getName())
				.append("\"");
		if (layer.getTitle() != null) {
			text.append(" (").append(layer.getTitle()).append(")");
		}
		text.append(": ").append(layer.isInitialized() ? "initialized" : "not initialized");
		// Uses containsKey rather than a null test, so a layer that never reported prints no
		// status part at all.
		if (statuses.containsKey(layer)) {
			text.append(", ").append(statuses.get(layer));
		}
		if (layer instanceof GraphicsLayer) {
			text.append(", ").append(((GraphicsLayer) layer).getGraphicIDs().length).append(" graphic(s)");
		}
		text.append('\n');
		if (layer instanceof GroupLayer) {
			for (Layer child : ((GroupLayer) layer).getLayers()) {
				describe(child, indent + "  ", text);
			}
		}
	}
}
