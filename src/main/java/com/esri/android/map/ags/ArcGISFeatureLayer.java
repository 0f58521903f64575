/*
 * Extends the graphics layer with a start that needs two conditions: initialization, and the map's
 * report of a usable spatial reference. These can arrive in either order, and an atomic flag lets
 * them trigger the update hook once. The default hook, for URLs matching the service-layer
 * pattern, queries every feature in the map's spatial reference on the pool executor. It then
 * swaps the results into the layer under the layer's own monitor. Status changes track failure, so
 * a failure reported before initLayer is not replaced by INITIALIZED. refresh() reruns the hook
 * only after its first run.
 */
package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.WebMapLayerListener;

/**
 * A layer of features held as graphics. It has what its users call on it: the CSV layer builds on
 * it (initialization, then the update hook that reads the features), the KML layer fills one per
 * geometry type and shows or hides single features, and the map refreshes and clears it. Given the
 * URL of a layer of a feature or map service, it reads that layer's features from its query, in the
 * map's spatial reference; otherwise its features are the ones given to it or read by a subclass.
 */
public class ArcGISFeatureLayer extends GraphicsLayer {

	/** True while the last status reported is a failure, which initLayer then keeps. */
	private volatile boolean failed;
	/**
	 * Set once the map reports a positive spatial reference status, and never cleared.
	 */
	private volatile boolean spatialReferenceReady;
	/**
	 * Lets only one of the two triggers run the hook.
	 */
	private final AtomicBoolean updated = new AtomicBoolean(false);

	/**
	 * @param url the source of the features, or null
	 * @param features features to hold from the start, or null
	 * @param spatialReference the spatial reference of the features, or null
	 * @param credentials credentials for the source, or null
	 * @param initialize whether to initialize now; otherwise {@link #initLayer()} or
	 *            {@link #initializeInBackground()} does it later
	 */
	public ArcGISFeatureLayer(String url, Graphic[] features, SpatialReference spatialReference,
			UserCredentials credentials, boolean initialize) {
		// Defers initialization so the URL, spatial reference, credentials and initial features
		// are all set first.
		super(false);
		if (url != null) {
			setUrl(url);
		}
		setDefaultSpatialReference(spatialReference);
		setCredentials(credentials);
		if (features != null) {
			for (Graphic feature : features) {
				// Initial features go through addGraphic, so they get ids counting up from 1
				// before initialization.
				addGraphic(feature);
			}
		}
		if (initialize) {
			initLayer();
		}
	}

	/**
	 * Initializes the layer unless a subclass has just reported why it can not, then starts the
	 * update once the map has also reported the spatial reference.
	 */
	@Override
	public void initLayer() {
		// With a failure already reported the status is left as it is; startUpdate still runs but
		// acts only once the layer is initialized.
		if (!failed) {
			super.initLayer();
		}
		startUpdate();
	}

	@Override
	protected void changeStatus(STATUS status) {
		// Any status other than INITIALIZED counts as failure, including one set later by a failed
		// background query.
		failed = status != STATUS.INITIALIZED;
		super.changeStatus(status);
	}

	@Override
	public void updateSpatialReferenceStatus(int status) {
		super.updateSpatialReferenceStatus(status);
		// Only a positive status marks the spatial reference ready; zero or a negative value
		// leaves the update waiting.
		if (status > 0) {
			spatialReferenceReady = true;
			startUpdate();
		}
	}

	/** Runs the update hook once, when the layer is initialized and its map's spatial reference known. */
	private void startUpdate() {
		// compareAndSet comes last, so the flag is consumed only when both conditions hold. For
		// example, if initialization comes first it finds spatialReferenceReady false, and the
		// flag is left for the later spatial reference call.
		if (isInitialized() && spatialReferenceReady && updated.compareAndSet(false, true)) {
			initialUpdate();
		}
	}

	/**
	 * The first reading of the features, for the map's spatial reference: a layer of a service
	 * queries all its features, in the background, and holds them in place of those it held.
	 */
	protected void initialUpdate() {
		final String url = getUrl();
		// A URL that is not a service layer, such as a CSV file, and a layer with no URL do
		// nothing here; subclasses supply their own reading.
		if (url == null || !WebMapLayerListener.SERVICE_LAYER.matcher(url).matches()) {
			return;
		}
		getPoolExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new LinkedHashMap<String, String>();
					// 1=1 selects every feature, with all fields and geometry, projected to the id
					// of the map's spatial reference.
					params.put("where", "1=1");
					params.put("outFields", "*");
					params.put("returnGeometry", "true");
					params.put("outSR", String.valueOf(getSpatialReference().getID()));
					params.put("f", "json");
					// A trailing slash is dropped before /query is appended, e.g.
					// .../FeatureServer/0/ becomes .../FeatureServer/0/query.
					String query = url.replaceAll("/$", "") + "/query";
					FeatureSet features = FeatureSet.fromJson(
							JsonHandler.requestJson(query, params, Credentials.create(url, getCredentials())), true);
					// The swap holds the layer's monitor, so code that locks the layer sees either
					// the old features or the complete new set.
					synchronized (ArcGISFeatureLayer.this) {
						removeAll();
						for (Graphic feature : features.getGraphics()) {
							addGraphic(feature);
						}
					}
				} catch (Exception e) {
					Log.e("ArcGIS", "url =" + url, e);
					// If the request or the parsing fails, nothing has been removed yet, so the
					// old features stay; the layer is marked failed.
					changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_FEATURE_LAYER));
				}
			}
		});
	}

	/** Reads the features again once they have been read the first time. */
	public void refresh() {
		// Before the first update nothing happens, so refresh cannot start the query early.
		if (updated.get()) {
			initialUpdate();
		}
	}

	/** Removes all features. */
	public void clear() {
		removeAll();
	}

	/** Shows or hides the graphic of the given id on the map. */
	public void setGraphicVisible(int id, boolean visible) {
		if (nativeHandle != 0L) {
			nativeSetGraphicVisible(nativeHandle, id, visible);
		}
	}
}
