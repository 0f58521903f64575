/*
 * An abstract receiver fed by CSVLayer.parseFile; subclasses implement onBatchParsed and may set
 * batchSize beforehand.
 */
package unnamed;

import com.esri.core.geometry.Point;

import java.util.List;
import java.util.Map;

/**
 * Receives the records of a CSV file as CSVLayer.parseFile reads them: the points (longitude,
 * latitude) and the attributes of each record, in batches of batchSize records (0 or less: all in
 * one call at the end).
 */
public abstract class CSVParseCallback {

	public int batchSize;

	public abstract void onBatchParsed(List<Point> points, List<Map<String, Object>> attributes);
}
