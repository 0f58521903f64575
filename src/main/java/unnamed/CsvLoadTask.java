/*
 * Runs on a worker thread. run hands the layer's CSV file to CSVLayer.parseFile with the
 * configured latitude field, longitude field and column delimiter. Each parsed batch comes back
 * through the callback to show, which builds red 10-pixel circle graphics. show then swaps them in
 * under the layer's lock.
 */
package unnamed;

import android.graphics.Color;

import com.esri.android.map.CSVLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol$STYLE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the CSV file of a layer and puts its records on the layer as point graphics, projected
 * from WGS84 to the map's spatial reference, in place of those it held. A downloaded copy is
 * deleted once read, so a layer from a URL keeps the features it read first.
 */
public class CsvLoadTask implements Runnable {

	private static final SpatialReference WGS84 = SpatialReference.create(SpatialReference.WKID_WGS84);

	private final CSVLayer layer;

	public CsvLoadTask(CSVLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		// A missing or non-regular file ends the task quietly and leaves the layer's graphics as
		// they are.
		if (layer.csvFile == null || !layer.csvFile.isFile()) {
			return;
		}
		// The last argument is true only for a layer that is not a local file.
		CSVLayer.parseFile(layer.csvFile, null, layer.config.latitudeField, layer.config.longitudeField,
				layer.config.columnDelimiter, new CSVParseCallback() {
					@Override
					public void onBatchParsed(List<Point> points, List<Map<String, Object>> attributes) {
						show(points, attributes);
					}
				}, !layer.localFile);
	}

	private void show(List<Point> points, List<Map<String, Object>> attributes) {
		SpatialReference sr = layer.getSpatialReference();
		// Points are projected only when the layer has a spatial reference whose latest ID differs
		// from WGS84's; a null reference keeps the parsed WGS84 coordinates.
		boolean project = sr != null && sr.getLatestID() != WGS84.getLatestID();
		SimpleMarkerSymbol symbol = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol$STYLE.CIRCLE);
		List<Graphic> graphics = new ArrayList<Graphic>();
		// The points and attributes lists are parallel: attribute map i belongs to point i, so
		// attributes must hold at least as many entries as points.
		for (int i = 0; i < points.size(); i++) {
			Geometry point = project ? GeometryEngine.project(points.get(i), WGS84, sr) : points.get(i);
			graphics.add(new Graphic(point, symbol, attributes.get(i), null));
		}
		// The graphics are built outside the lock, and the lock covers only the swap. Code that
		// also locks on the layer therefore never sees it empty between removeAll and the adds,
		// and each batch replaces the previous one.
		synchronized (layer) {
			layer.removeAll();
			for (Graphic graphic : graphics) {
				layer.addGraphic(graphic);
			}
		}
	}
}
