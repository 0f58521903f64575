/*
 * Holds the font, color and separator settings that a popup draws with, and pushes each change out
 * to the views that use them. Views register as PopupStylable objects. Each setter stores its
 * value and then calls notifyStylables with the one STYLE_ELEMENT it touches. Only stylables whose
 * registered set contains that element get applyStyle, and they read the values back through the
 * getters. Because the value is stored before notifying, a stylable always reads the new value.
 * getColorRamp separately hands out two-color pairs for charts, taking them from chartColors when
 * it covers the index and otherwise from the built-in table.
 */
package com.esri.android.map.popup;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;

import unnamed.PopupStylable;

public class ArcGISPopupStyle implements PopupStyle{
	/**
	 * Thirty ARGB hex strings, read as fifteen consecutive pairs: getColorRamp takes entries 2i
	 * and 2i+1 for pair i and parses them with Color.parseColor on each call. This array is also
	 * the starting value of pieChartColors, so both fields point at the same array until
	 * setPieChartColors replaces it.
	 */
	private static final String[] defaultColors = new String[]{
		"#FFB9D6F7",
		"#FF284B70", 
		"#FFFBB7B5",
		"#FF702828", 
		"#FFB8C0AC",
		"#FF5F7143", 
		"#FFFDE79C",
		"#FFF6BC0C",
		"#FFA9A3BD",
		"#FF382C6C", 
		"#FFB1A1B1",
		"#FF50224F", 
		"#FF9DC2B3",
		"#FF1D7554",
		"#FFB5B5B5",
		"#FF4C4C4C",
		"#FF98C1DC",
		"#FF0271AE",
		"#FFC1C0AE",
		"#FF706E41",
		"#FFADBDC0",
		"#FF446A73",
		"#FF2F8CE2",
		"#FF0C3E69",
		"#FFDCDCDC",
		"#FF757575",
		"#FFF4F4F4",
		"#FFB7B7B7",
		"#FFF4F4F4",
		"#FFA3A3A3"
		};
	
	/**
	 * Registration order is notification order. The list accepts duplicates: a stylable registered
	 * twice receives applyStyle twice for each matching change, and each unregister call removes
	 * one entry.
	 */
	private ArrayList<PopupStylable> stylables = new ArrayList<PopupStylable>();
	
	// popup background
	private int popupBackgroundColor = Color.WHITE;
	
	// popup title
	private int popupTitleFontSize = 16;
	private Typeface popupTitleFontType = Typeface.SANS_SERIF;
	/**
	 * Changed only through setPopupTitleFontTypeAndStyle; setPopupTitleFontType leaves this value
	 * as it was. The int is one of the Typeface style constants and is kept apart from the
	 * Typeface object.
	 */
	private int popupTitleFontStyle = Typeface.BOLD;
	/**
	 * Color fields hold packed ARGB ints, the same form that Color constants and Color.parseColor
	 * produce.
	 */
	private int popupTitleColor = Color.BLACK;

	// field label
	private int fieldLabelFontSize = 14;
	private Typeface fieldLabelFontType = Typeface.SANS_SERIF;
	/**
	 * As with the title, this style changes only through setFieldLabelFontTypeAndStyle.
	 */
	private int fieldLabelFontStyle = Typeface.BOLD;
	private int fieldLabelColor = Color.BLACK;
	
	// separator
	private boolean showFieldSeparator = true;
	private int fieldSeparatorColor = Color.BLACK;
	private int fieldSeparatorWidth = 2;
	/**
	 * A single View instance, not a template. A View can have only one parent, so the read-only
	 * adapter places it for the first field and builds a new SeparatorView for every later field.
	 */
	private View customFieldSeparator = null;
	
	// field value
	private int fieldValueFontSize = 14;
	private Typeface fieldValueFontType = Typeface.SANS_SERIF;
	private int fieldValueFontStyle = Typeface.NORMAL;
	private int fieldValueColor = Color.BLACK;
	
	// media caption
	private int mediaCaptionFontSize = 14;
	private Typeface mediaCaptionFontType = Typeface.SANS_SERIF;
	private int mediaCaptionFontStyle = Typeface.NORMAL;
	private int mediaCaptionColor = Color.BLACK;
	
	// media full screen caption and title.
	private int mediaFullScreenCaptionFontSize = 14;
	private Typeface mediaFullScreenCaptionFontType = Typeface.SANS_SERIF;
	private int mediaFullScreenCaptionFontStyle = Typeface.ITALIC;
	private int mediaFullScreenCaptionColor = Color.BLACK;
	private int mediaFullScreenTitleFontSize = 14;
	private Typeface mediaFullScreenTitleFontType = Typeface.SANS_SERIF;
	private int mediaFullScreenTitleFontStyle = Typeface.BOLD;
	private int mediaFullScreenTitleColor = Color.BLACK;
	
	// media Values
	private int mediaChartValuesFontSize = 14;
	private Typeface mediaChartValuesFontType = Typeface.SANS_SERIF;
	private int mediaChartValuesFontStyle = Typeface.NORMAL;
	private int mediaChartValuesColor = Color.BLACK;
	
	// chart colors
	private String[] pieChartColors = defaultColors;
	/**
	 * Optional int colors, read in pairs like defaultColors; null sends every index to the table.
	 * With an odd length the last entry is never read, because the pair count is length / 2
	 * rounded down.
	 */
	private int[] chartColors = null;
	
	/**
	 * Registering does not call applyStyle. The new stylable gets current values only by reading
	 * the getters itself or by waiting for a later setter call.
	 */
	public void registerStylable(PopupStylable stylable){
		stylables.add(stylable);
	}
	
	/**
	 * Removes only the first equal entry; a stylable that was never registered is ignored.
	 */
	public void unregisterStylable(PopupStylable stylable){
		if (stylables.contains(stylable)){
			stylables.remove(stylable);
		}
	}
	
	/**
	 * Iterates a copy of the list, so a stylable may unregister inside applyStyle, as a separator
	 * that the custom separator replaces does.
	 */
	private void notifyStylables(STYLE_ELEMENT styleChanged){
		for (PopupStylable stylable: new ArrayList<PopupStylable>(stylables)){
			// getRegisteredStyle is queried again on every change, so a stylable that changes its
			// set is filtered by the new set from the next setter call on.
			if (stylable.getRegisteredStyle().contains(styleChanged)){
				stylable.applyStyle(this, styleChanged);
			}			
		}
	}
	
	@Override
	public int getPopupBackgroundColor() {
		return popupBackgroundColor;
	}

	@Override
	public void setPopupBackgroundColor(int color) {
		popupBackgroundColor = color;
		notifyStylables(STYLE_ELEMENT.POPUP_BACKGROUND);
	}

	public int getPopupTitleFontSize() {
		return popupTitleFontSize;
	}

	public void setPopupTitleFontSize(int popupTitleFontSize) {
		this.popupTitleFontSize = popupTitleFontSize;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}
		
	public Typeface getPopupTitleFontType() {
		return popupTitleFontType;
	}

	public int getPopupTitleFontStyle() {
		return popupTitleFontStyle;
	}

	/**
	 * Keeps the current font style. To change the style, use setPopupTitleFontTypeAndStyle.
	 */
	public void setPopupTitleFontType(Typeface popupTitleFontType) {
		this.popupTitleFontType = popupTitleFontType;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}
	
	/**
	 * Sets both fields before a single notification, so a stylable never sees the new typeface
	 * paired with the old style, and it is styled once rather than twice.
	 */
	public void setPopupTitleFontTypeAndStyle(Typeface popupTitleFontType, int popupTitleFontStyle) {
		this.popupTitleFontType = popupTitleFontType;
		this.popupTitleFontStyle = popupTitleFontStyle;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}

	public int getPopupTitleColor() {
		return popupTitleColor;
	}

	public void setPopupTitleColor(int popupTitleColor) {
		this.popupTitleColor = popupTitleColor;
		notifyStylables(STYLE_ELEMENT.POPUP_TITLE);
	}

	public int getFieldLabelFontSize() {
		return fieldLabelFontSize;
	}

	public void setFieldLabelFontSize(int fieldLabelFontSize) {
		this.fieldLabelFontSize = fieldLabelFontSize;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}

	public Typeface getFieldLabelFontType() {
		return fieldLabelFontType;
	}

	public int getFieldLabelFontStyle() {
		return fieldLabelFontStyle;
	}

	public void setFieldLabelFontType(Typeface fieldLabelFontType) {
		this.fieldLabelFontType = fieldLabelFontType;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}
	
	public void setFieldLabelFontTypeAndStyle(Typeface fieldLabelFontType, int fieldLabelFontStyle) {
		this.fieldLabelFontType = fieldLabelFontType;
		this.fieldLabelFontStyle = fieldLabelFontStyle;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}

	public int getFieldLabelColor() {
		return fieldLabelColor;
	}

	public void setFieldLabelColor(int fieldLabelColor) {
		this.fieldLabelColor = fieldLabelColor;
		notifyStylables(STYLE_ELEMENT.FIELD_LABEL);
	}
	
	public boolean isShowFieldSeparator() {
		return showFieldSeparator;
	}

	/**
	 * All four separator setters notify the same SEPARATOR element. A stylable registered for it
	 * cannot tell which value changed, so it has to reread visibility, color, width and the custom
	 * view.
	 */
	public void setShowFieldSeparator(boolean showFieldSeparator) {
		this.showFieldSeparator = showFieldSeparator;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}

	public int getFieldSeparatorColor() {
		return fieldSeparatorColor;
	}

	public void setFieldSeparatorColor(int fieldSeparatorColor) {
		this.fieldSeparatorColor = fieldSeparatorColor;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}

	public int getFieldSeparatorWidth() {
		return fieldSeparatorWidth;
	}

	public void setFieldSeparatorWidth(int fieldSeparatorWidth) {
		this.fieldSeparatorWidth = fieldSeparatorWidth;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}
	
	public View getCustomFieldSeparator() {
		return customFieldSeparator;
	}

	/**
	 * Passing null returns to the drawn separator. If the view passed in already has a parent when
	 * the adapter builds the popup, it is skipped for every field and drawn separators are used
	 * instead.
	 */
	public void setCustomFieldSeparator(View customFieldSeparator) {
		this.customFieldSeparator = customFieldSeparator;
		notifyStylables(STYLE_ELEMENT.SEPARATOR);
	}

	public int getFieldValueFontSize() {
		return fieldValueFontSize;
	}

	public void setFieldValueFontSize(int fieldValueFontSize) {
		this.fieldValueFontSize = fieldValueFontSize;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	public Typeface getFieldValueFontType() {
		return fieldValueFontType;
	}

	public void setFieldValueFontType(Typeface fieldValueFontType) {
		this.fieldValueFontType = fieldValueFontType;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}
	
	/**
	 * Gives one notification where calling setFieldValueFontType and setFieldValueFontStyle in
	 * turn would give two.
	 */
	public void setFieldValueFontTypeAndStyle(Typeface fieldValueFontType, int fieldValueFontStyle) {
		this.fieldValueFontType = fieldValueFontType;
		this.fieldValueFontStyle = fieldValueFontStyle;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	public int getFieldValueFontStyle() {
		return fieldValueFontStyle;
	}

	public void setFieldValueFontStyle(int fieldValueFontStyle) {
		this.fieldValueFontStyle = fieldValueFontStyle;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	public int getFieldValueColor() {
		return fieldValueColor;
	}

	public void setFieldValueColor(int fieldValueColor) {
		this.fieldValueColor = fieldValueColor;
		notifyStylables(STYLE_ELEMENT.FIELD_VALUE);
	}

	public int getMediaCaptionFontSize() {
		return mediaCaptionFontSize;
	}

	public void setMediaCaptionFontSize(int mediaCaptionFontSize) {
		this.mediaCaptionFontSize = mediaCaptionFontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}

	public Typeface getMediaCaptionFontType() {
		return mediaCaptionFontType;
	}

	public void setMediaCaptionFontType(Typeface mediaCaptionFontType) {
		this.mediaCaptionFontType = mediaCaptionFontType;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}
	
	public void setMediaCaptionFontTypeAndStyle(Typeface mediaCaptionFontType, int mediaCaptionFontStyle) {
		this.mediaCaptionFontType = mediaCaptionFontType;
		this.mediaCaptionFontStyle = mediaCaptionFontStyle;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}

	public int getMediaCaptionFontStyle() {
		return mediaCaptionFontStyle;
	}

	public void setMediaCaptionFontStyle(int mediaCaptionFontStyle) {
		this.mediaCaptionFontStyle = mediaCaptionFontStyle;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}

	public int getMediaCaptionColor() {
		return mediaCaptionColor;
	}

	public void setMediaCaptionColor(int mediaCaptionColor) {
		this.mediaCaptionColor = mediaCaptionColor;
		notifyStylables(STYLE_ELEMENT.MEDIA_CAPTION);
	}
	
	public int getMediaFullScreenCaptionFontSize() {
		return mediaFullScreenCaptionFontSize;
	}

	public void setMediaFullScreenCaptionFontSize(int fontSize) {
		mediaFullScreenCaptionFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	public Typeface getMediaFullScreenCaptionFontType() {
		return mediaFullScreenCaptionFontType;
	}

	public void setMediaFullScreenCaptionFontType(Typeface typeFace) {
		mediaFullScreenCaptionFontType = typeFace;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}
	
	public void setMediaFullScreenCaptionFontTypeAndStyle(Typeface typeFace, int style) {
		mediaFullScreenCaptionFontType = typeFace;
		mediaFullScreenCaptionFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	public int getMediaFullScreenCaptionFontStyle() {
		return mediaFullScreenCaptionFontStyle;
	}

	public void setMediaFullScreenCaptionFontStyle(int style) {
		mediaFullScreenCaptionFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	public int getMediaFullScreenCaptionColor() {
		return mediaFullScreenCaptionColor;
	}

	public void setMediaFullScreenCaptionColor(int color) {
		mediaFullScreenCaptionColor = color;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	public int getMediaFullScreenTitleFontSize() {
		return mediaFullScreenTitleFontSize;
	}

	public void setMediaFullScreenTitleFontSize(int fontSize) {
		mediaFullScreenTitleFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}

	public Typeface getMediaFullScreenTitleFontType() {
		return mediaFullScreenTitleFontType;
	}

	public void setMediaFullScreenTitleFontType(Typeface typeFace) {
		mediaFullScreenTitleFontType = typeFace;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}
	
	public void setMediaFullScreenTitleFontTypeAndStyle(Typeface typeFace, int style) {
		mediaFullScreenTitleFontType = typeFace;
		mediaFullScreenTitleFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}

	public int getMediaFullScreenTitleFontStyle() {
		return mediaFullScreenTitleFontStyle;
	}

	public void setMediaFullScreenTitleFontStyle(int style) {
		mediaFullScreenTitleFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}

	public int getMediaFullScreenTitleColor() {
		return mediaFullScreenTitleColor;
	}

	public void setMediaFullScreenTitleColor(int color) {
		mediaFullScreenTitleColor = color;
		notifyStylables(STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
	}
	
	public int getMediaChartValuesFontSize() {
		return mediaChartValuesFontSize;
	}

	public void setMediaChartValuesFontSize(int fontSize) {
		mediaChartValuesFontSize = fontSize;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	public Typeface getMediaChartValuesFontType() {
		return mediaChartValuesFontType;
	}

	public void setMediaChartValuesFontType(Typeface typeFace) {
		mediaChartValuesFontType = typeFace;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}
	
	public void setMediaChartValuesFontTypeAndStyle(Typeface typeFace, int style) {
		mediaChartValuesFontType = typeFace;
		mediaChartValuesFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	public int getMediaChartValuesFontStyle() {
		return mediaChartValuesFontStyle;
	}

	public void setMediaChartValuesFontStyle(int style) {
		mediaChartValuesFontStyle = style;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	public int getMediaChartValuesColor() {
		return mediaChartValuesColor;
	}

	public void setMediaChartValuesColor(int color) {
		mediaChartValuesColor = color;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	public String[] getPieChartColors() {
		return pieChartColors;
	}

	/**
	 * Notifies MEDIA_VALUES, the same element used by the chart value font setters. getColorRamp
	 * does not read this array.
	 */
	public void setPieChartColors(String[] pieChartColors) {
		this.pieChartColors = pieChartColors;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}

	public int[] getChartColors() {
		return chartColors;
	}

	/**
	 * Stored by reference. A new array takes effect in getColorRamp from the next call, but
	 * editing the passed array in place changes later ramps without notifying anyone.
	 */
	public void setChartColors(int[] chartColors) {
		this.chartColors = chartColors;
		notifyStylables(STYLE_ELEMENT.MEDIA_VALUES);
	}
	
	/**
	 * Returns a new two-entry array for chart series index. For example, index 17 wraps to 2
	 * against the table's fifteen pairs. With chartColors of length 6, that is three pairs, so
	 * index 2 reads chartColors[4] and [5], while index 3 falls back to defaultColors[6] and [7].
	 */
	public int[] getColorRamp(int index){
		// The wrap uses the table's pair count, not chartColors, so pairs in chartColors beyond
		// the fifteenth are never chosen.
		if (index >= defaultColors.length / 2)
			index = index % (defaultColors.length / 2);
		int[] colorRamp = new int[2];
		// The fallback is decided for each index, so a chartColors array shorter than the table
		// mixes custom pairs for low indexes with table pairs for higher ones.
		if (chartColors == null || index >= chartColors.length / 2){
			colorRamp[0] = Color.parseColor(defaultColors[index * 2]);
			colorRamp[1] = Color.parseColor(defaultColors[index * 2 + 1]);		
		}else{
			colorRamp[0] = chartColors[index * 2];
			colorRamp[1] = chartColors[index * 2 + 1];			
		}
		return colorRamp;
	}

	// Style elements a stylable can register for.
	public enum STYLE_ELEMENT {
		POPUP_BACKGROUND,
		POPUP_TITLE,
		FIELD_LABEL,
		SEPARATOR,
		FIELD_VALUE,
		MEDIA_CAPTION,
		MEDIA_VALUES,
		MEDIA_FULLSCREEN_CAPTION,
		MEDIA_FULLSCREEN_TITLE,
		MEDIA_FULLSCREEN_VALUES
	}
}
