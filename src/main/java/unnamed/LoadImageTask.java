/*
 * Loads one popup media tile in the background. For an image value it fills the source URL, loads
 * the bitmap and records both on the tile. For a chart value it builds an achartengine chart from
 * numeric attributes and renders it into the tile's bitmap. Success, or the message of an
 * ImageLoadException, is posted back to the tile as LOADED or ERROR for MediaHandlerCallback.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView;
import com.esri.android.map.popup.ArcGISPopupStyle;
import com.esri.core.map.popup.PopupChartMediaValue;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupMediaInfo$MEDIA_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.internal.chart.BarChart;
import org.achartengine.internal.chart.LineChart;
import org.achartengine.internal.chart.PieChart;
import org.achartengine.internal.chart.ValueChart;

/**
 * Loads what a popup's media tile shows, on the tile's pool, and tells the tile's handler: the image
 * from its URL (with the graphic's {field} tokens filled), or a pie, bar, column or line chart of the
 * graphic's values of the chart's fields (each divided by the normalizing field's value when one is
 * named), drawn in the style's chart colours and value font.
 */
public class LoadImageTask implements Runnable {

	private final ArcGISMediaAdapter$MediaView view;

	public LoadImageTask(ArcGISMediaAdapter$MediaView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			if (view.mediaInfo.getValue() instanceof PopupImageMediaValue) {
				String url = view.valueFormat.formatValue(view.popup.mFeatureType,
						((PopupImageMediaValue) view.mediaInfo.getValue()).getSourceURL(), null);
				view.url = url;
				// A null bitmap becomes an error, so this path never posts LOADED without an
				// image.
				view.bitmap = view.loadImage(url);
				if (view.bitmap == null) {
					throw new ImageLoadException(view, "Cannot load image");
				}
			} else if (view.mediaInfo.getValue() instanceof PopupChartMediaValue) {
				ValueChart chart = chart((PopupChartMediaValue) view.mediaInfo.getValue());
				// The chart object is stored on the tile before rendering, and the rendered bitmap
				// is what LOADED shows.
				ArcGISMediaAdapter$MediaView.setChart(view, chart);
				view.bitmap = ArcGISMediaAdapter$MediaView.renderChart(chart);
			} else {
				throw new ImageLoadException(view, "No media to show");
			}
			view.postMessage(null, MediaHandlerCallback.LOADED);
		} catch (ImageLoadException e) {
			view.postMessage(e.getMessage(), MediaHandlerCallback.ERROR);
		}
	}

	private ValueChart chart(PopupChartMediaValue value) throws ImageLoadException {
		double divisor = 1;
		// A null or empty normalize field means divisor 1; a named field must hold a non-zero
		// number, or the whole chart fails instead of dividing by zero or by a non-number.
		if (value.getNormalizeField() != null && value.getNormalizeField().length() > 0) {
			Object normalize = view.popup.graphic.getAttributeValue(value.getNormalizeField());
			if (!(normalize instanceof Number) || ((Number) normalize).doubleValue() == 0) {
				throw new ImageLoadException(view, "Cannot normalize the chart by " + value.getNormalizeField());
			}
			divisor = ((Number) normalize).doubleValue();
		}
		List<Double> values = new ArrayList<Double>();
		List<String> labels = new ArrayList<String>();
		String[] fields = value.getFields() == null ? new String[0] : value.getFields();
		// Missing or non-numeric attributes are skipped together with their labels, so values and
		// labels stay aligned; e.g. a=10, b="x", c=30 normalized by a field holding 20 give 0.5
		// and 1.5, labelled a and c unless field infos give labels.
		for (String field : fields) {
			Object v = view.popup.graphic.getAttributeValue(field);
			if (v instanceof Number) {
				values.add(((Number) v).doubleValue() / divisor);
				PopupFieldInfo fieldInfo = view.popup.popupInfo.getFieldInfo(field);
				labels.add(fieldInfo == null || fieldInfo.getLabel() == null ? field : fieldInfo.getLabel());
			}
		}
		// A chart without any numeric value fails with a message instead of rendering empty.
		if (values.isEmpty()) {
			throw new ImageLoadException(view, "No values to chart");
		}
		double[] numbers = new double[values.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = values.get(i);
		}
		String[] names = labels.toArray(new String[0]);
		ArcGISPopupStyle style = ArcGISMediaAdapter$MediaView.getStyle(view);
		PopupMediaInfo$MEDIA_TYPE type = view.mediaInfo.getType();
		int[] colors = new int[numbers.length];
		// Pie slices cycle through the style's pie colour strings by index modulo their count, so
		// 5 values with 3 colours reuse the first two; other charts take element 1 of the style's
		// colour ramp for each index.
		for (int i = 0; i < colors.length; i++) {
			colors[i] = type == PopupMediaInfo$MEDIA_TYPE.PIECHART
					? Color.parseColor(style.getPieChartColors()[i % style.getPieChartColors().length])
					: style.getColorRamp(i)[1];
		}
		// The style's font size is in dp and is scaled to pixels by the display density, e.g. 12
		// at density 2 gives 24.
		float textSize = style.getMediaChartValuesFontSize() * view.getResources().getDisplayMetrics().density;
		Typeface typeface = Typeface.create(style.getMediaChartValuesFontType(), style.getMediaChartValuesFontStyle());
		int textColor = style.getMediaChartValuesColor();
		if (type == PopupMediaInfo$MEDIA_TYPE.PIECHART) {
			return new PieChart(numbers, names, colors, textSize, typeface, textColor);
		} else if (type == PopupMediaInfo$MEDIA_TYPE.LINECHART) {
			return new LineChart(numbers, names, colors, textSize, typeface, textColor);
		}
		// Every type other than pie or line becomes a bar chart, and the flag is true only for
		// BARCHART, so the remaining types pass false.
		return new BarChart(type == PopupMediaInfo$MEDIA_TYPE.BARCHART, numbers, names, colors, textSize, typeface,
				textColor);
	}
}
