/*
 * Implemented by views such as PopupMessageView, which report the style elements they use and
 * restyle themselves when applyStyle is called.
 */
package unnamed;

import com.esri.android.map.popup.ArcGISPopupStyle;

import java.util.Set;

/**
 * A view styled by an ArcGISPopupStyle: the style elements it uses, and how it applies one.
 */
public interface PopupStylable {

	Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle();

	void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element);
}
