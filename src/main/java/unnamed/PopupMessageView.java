/*
 * A TextView that takes its size, typeface and colour from the popup style's field-value settings
 * when built, and registers itself with the style, which can call applyStyle again later.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.esri.android.map.popup.ArcGISPopupStyle;

import java.util.EnumSet;
import java.util.Set;

/**
 * A message in a popup (such as "no attachments"), in the style of the field values.
 */
public class PopupMessageView extends TextView implements PopupStylable {

	public PopupMessageView(Context context, String text, ArcGISPopupStyle style) {
		super(context);
		setText(text);
		// With a null style the view keeps the TextView defaults and is never registered.
		if (style != null) {
			applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
			style.registerStylable(this);
		}
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		// The element argument is ignored, which matches the single FIELD_VALUE element that
		// getRegisteredStyle reports.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getFieldValueFontSize());
		setTypeface(style.getFieldValueFontType(), style.getFieldValueFontStyle());
		setTextColor(style.getFieldValueColor());
	}
}
