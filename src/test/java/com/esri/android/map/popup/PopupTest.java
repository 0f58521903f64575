/*
 * Robolectric tests, with native graphics so that bitmaps can be drawn and read, of the popup
 * classes. They cover building a popup from a graphic and popup info, the title, attribute, media
 * and attachment views of its layout, paging in a container, editing with validation, restyling,
 * and load errors. The static helpers build maps, ordered graphics and an ArcGISPopupInfo whose
 * feature-layer facts are given directly, and they flatten child views into text lists for
 * comparison. The server rule answers media image and attachment requests. idle() and await() run
 * the main looper so that asynchronous loads and pager layout can finish before assertions.
 */
package com.esri.android.map.popup;

import static com.esri.android.map.ServedMap.await;
import static com.esri.android.map.ServedMap.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.RangeDomain;
import com.esri.core.map.popup.PopupChartMediaValue;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupMediaInfo;
import com.esri.core.map.popup.PopupMediaInfo$MEDIA_TYPE;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol$STYLE;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.StandInServer;
import server.StandInServerRule;
import unnamed.FieldEditText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupTest {
	StandInServer server;

	@Rule
	public final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	static Context context() {
		// The application context is not an Activity. showFeature relies on that to get the field
		// list instead of a WebView.
		return RuntimeEnvironment.getApplication();
	}

	static MapView map() {
		return map(context());
	}

	static MapView map(Context context) {
		// A web mercator map showing a 2000 by 1000 unit extent.
		return new MapView(context, SpatialReference.create(102100), new Envelope(-1000, -500, 1000, 500));
	}

	static Graphic graphic(Object... keysAndValues) {
		// Pairs are read as key, value. The LinkedHashMap keeps insertion order, which the
		// attribute lists asserted in order, such as NAME before POP, rely on. An odd number of
		// arguments throws an index exception.
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			attributes.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new Graphic(new Point(1, 2), new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol$STYLE.CIRCLE),
				attributes, null);
	}

	/** The popup info of a feature layer whose description gave these facts. */
	static ArcGISPopupInfo layerInfo(PopupInfo info, final String url, final String name, final EditFieldsInfo edit,
			final Field... fields) {
		// Overrides only the feature-layer lookups. getField matches names regardless of case and
		// returns null for unknown names. getObjectIdField gives "OBJECTID" only when a URL is
		// given.
		return new ArcGISPopupInfo(info) {
			@Override
			public Field getField(String key) {
				for (Field f : fields) {
					if (f.getName().equalsIgnoreCase(key)) {
						return f;
					}
				}
				return null;
			}

			@Override
			public EditFieldsInfo getEditFieldsInfo() {
				return edit;
			}

			@Override
			public String getLayerUrl() {
				return url;
			}

			@Override
			public String getLayerName() {
				return name;
			}

			@Override
			public String getObjectIdField() {
				return url == null ? null : "OBJECTID";
			}
		};
	}

	/** The texts of a view's children, in order ("|" for a separator). */
	static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Example: a label, a separator and a value give ["NAME", "|", "Main St"]. Other views
			// appear under their class's simple name.
			texts.add(v instanceof TextView ? ((TextView) v).getText().toString()
					: v instanceof ArcGISAttributesAdapter$SeparatorView ? "|" : v.getClass().getSimpleName());
		}
		return texts;
	}

	/**
	 * Looks only at direct children, not at nested ones.
	 */
	static <T extends View> List<T> find(ViewGroup group, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				found.add(type.cast(group.getChildAt(i)));
			}
		}
		return found;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showFeature() {
		// EDT is set 5 minutes and 1 second before the Robolectric clock, which gives "5 minutes
		// ago" in the title.
		Graphic g = graphic("NAME", "Main St", "POP", 1234, "ED", "bob", "EDT",
				ShadowSystem.currentTimeMillis() - 5 * 60000 - 1000);
		PopupInfo plain = new PopupInfo(g);
		plain.setTitle("Road {NAME}");
		// ED and EDT are hidden from the field list but still feed the "Edited by" line, because
		// the EditFieldsInfo names EDT and ED.
		plain.getFieldInfo("ED").setVisible(false);
		plain.getFieldInfo("EDT").setVisible(false);
		// the layer's popup for its sublayer 0
		GraphicsLayer layer = new GraphicsLayer();
		layer.setPopupInfos(Map.of(0, layerInfo(plain, null, null, new EditFieldsInfo(null, null, "EDT", "ED"))));
		MapView map = map();
		// There is no popup info for sublayer 1, so no popup is made.
		assertNull(layer.createPopup(map, 1, g));
		Popup p = layer.createPopup(map, 0, g);
		p.getPopupView();
		ArcGISLayout layout = (ArcGISLayout) p.getLayout();
		assertEquals("Road Main St", text(layout.getTitleView(), 1));
		assertEquals("Edited by bob 5 minutes ago", text(layout.getTitleView(), 3));
		assertNotNull(((ImageView) layout.getTitleView().findViewById(4)).getDrawable());
		assertEquals(List.of("NAME", "|", "Main St", "POP", "|", "1234"), texts(layout.getAttributesView()));

		p.getPopupInfo().getFieldInfo("POP").setVisible(false);
		// refresh() rebuilds the views from the changed popup info.
		p.refresh();
		assertEquals(List.of("NAME", "|", "Main St"), texts(layout.getAttributesView()));
		// a brace token is matched as written, whatever its characters
		p.getPopupInfo().setTitle("{NAME} {A+B}");
		p.refresh();
		// No attribute is named A+B, so that token becomes empty and the title keeps its trailing
		// space.
		assertEquals("Main St ", text(layout.getTitleView(), 1));

		// an HTML description instead of the fields, in an activity
		plain.setDescription("<b>{NAME}</b>");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with an Activity, so the description is shown in a WebView, wrapped in a black
		// font tag.
		Popup described = new Popup(activity, new PopupInfo(plain), g, new ArcGISLayout(activity));
		((ArcGISLayout) described.getLayout()).setupViews(described);
		described.getPopupView();
		WebView web = (WebView) ((ArcGISLayout) described.getLayout()).getAttributesView().getChildAt(0);
		assertEquals("<font color='#000000'><b>Main St</b></font>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// without an activity no WebView can be made, so the fields show
		Popup fields = new Popup(map(), new PopupInfo(plain), g);
		fields.getPopupView();
		assertEquals(List.of("NAME", "|", "Main St"), texts(((ArcGISLayout) fields.getLayout()).getAttributesView()));
	}

	@Test
	public void pageThroughPopups() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = map(activity);
		PopupContainer container = new PopupContainer(map);
		assertNull(container.getCurrentPopup());
		Popup[] popups = new Popup[3];
		for (int i = 0; i < 3; i++) {
			popups[i] = new Popup(map, graphic("N", i));
			popups[i].setEditable(true);
			container.addPopup(popups[i]);
		}
		// A null popup is ignored, so the count stays 3.
		container.addPopup(null);
		assertEquals(3, container.getPopupCount());
		PopupContainerView view = container.getPopupContainerView();
		activity.setContentView(view);
		// Runs the looper so the pager lays out its pages. The second idle() lets the page change
		// take effect.
		idle();
		view.pager.setCurrentItem(1);
		idle();
		assertEquals(1, container.getCurrentPopupIndex());
		assertSame(popups[1], container.getCurrentPopup());
		assertTrue(view.pager.indexOfChild(popups[1].getPopupView()) >= 0);

		popups[1].setEditMode(true);
		assertFalse(view.pager.isSwipeEnabled());
		// A touch down at x 400 is neither intercepted nor handled while the current popup is in
		// edit mode.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0);
		assertFalse(view.pager.onInterceptTouchEvent(down) || view.pager.onTouchEvent(down));
		popups[1].setEditMode(false);
		assertTrue(view.pager.isSwipeEnabled());
	}

	@Test
	public void editAttributes() {
		// BUILT 0 is the epoch. NOTE starts as null.
		Graphic g = graphic("NAME", "Main St", "POP", 1234, "KIND", 2, "LANES", 3, "BUILT", 0L, "NOTE", null);
		PopupInfo plain = new PopupInfo(g);
		for (String name : g.getAttributeNames()) {
			plain.getFieldInfo(name).setEditable(true);
		}
		Map<String, String> codes = new LinkedHashMap<String, String>();
		codes.put("1", "A");
		codes.put("2", "B");
		// NOTE is the only field created with false as its fifth argument. With a null value it
		// keeps the popup invalid until text is typed.
		Popup p = new Popup(map(), layerInfo(plain, null, null, null, new Field("NAME", "Name", 60, 20, true, null),
				new Field("POP", "Population", 20, 0, true, null),
				new Field("KIND", "Kind", 20, 0, true, new CodedValueDomain("kinds", codes)),
				new Field("LANES", "Lanes", 10, 0, true, new RangeDomain("lanes", 1, 5)),
				new Field("BUILT", "Built", 50, 0, true, null), new Field("NOTE", "Note", 60, 50, false, null)), g);
		final List<Object> events = new ArrayList<Object>();
		p.setPopupListener(new Popup.PopupListener() {
			@Override
			public void onPopupValidityChanged(boolean isValid) {
				events.add(isValid);
			}

			@Override
			public void onPopupModified() {
				events.add("modified");
			}
		});
		p.setEditable(true);
		ViewGroup popupView = p.getPopupView();
		p.setEditMode(true);
		// Gives the view a 480 by 800 size and runs the looper, so its editor children exist
		// before they are looked up.
		popupView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		popupView.layout(0, 0, 480, 800);
		idle();
		ArcGISAttributeView attributes = ((ArcGISLayout) p.getLayout()).getAttributesView();
		// The text editors follow field order: 0 is NAME, 1 is POP and 2 is NOTE. KIND and LANES
		// get spinners, and BUILT gets a date button.
		List<FieldEditText> texts = find(attributes, FieldEditText.class);
		List<ArcGISEditAttributesAdapter$AttributeValueSpinner> spinners = find(attributes,
				ArcGISEditAttributesAdapter$AttributeValueSpinner.class);
		ArcGISEditAttributesAdapter$DateButton date = find(attributes, ArcGISEditAttributesAdapter$DateButton.class).get(0);
		assertEquals("Main St", texts.get(0).getText().toString());
		// KIND is 2, which is code "2" at position 1, shown as "B".
		assertEquals(1, spinners.get(0).getSelectedItemPosition());
		assertEquals("B", ((TextView) spinners.get(0).getSelectedView()).getText().toString());
		// The range 1..5 gives 5 items "1" to "5". LANES 3 sits at position 2.
		assertEquals(5, spinners.get(1).getCount());
		assertEquals("5", spinners.get(1).getAdapter().getItem(4));
		assertEquals(2, spinners.get(1).getSelectedItemPosition());
		assertEquals(ArcGISValueFormat.dateFormat.format(new java.util.Date(0)), date.getText().toString());
		assertFalse(p.isPopupValid());
		// Only one event so far: invalid at the start, because NOTE is empty.
		assertEquals(List.of(false), events);

		texts.get(2).setText("Tree");
		assertTrue(p.isPopupValid());
		texts.get(0).setText("Elm");
		texts.get(1).setText("99");
		// Position 0 is code "1", expected below as KIND 1. Position 4 of the lanes spinner is 5.
		spinners.get(0).setSelection(0);
		spinners.get(1).setSelection(4);
		idle();
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January. The expected value below keeps the time of day that epoch 0 has in
		// the default time zone, and only the date changes.
		picker.updateDate(2020, 0, 2);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		Calendar built = Calendar.getInstance();
		built.setTimeInMillis(0);
		built.set(2020, 0, 2);

		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("NAME", "Elm");
		// The edited text "99" comes back as an Integer, and HashMap equality needs the same boxed
		// type.
		expected.put("POP", 99);
		expected.put("KIND", 1);
		expected.put("LANES", 5);
		expected.put("BUILT", built.getTimeInMillis());
		expected.put("NOTE", "Tree");
		assertEquals(expected, p.getUpdatedAttributes());
		// The first three events: invalid, then valid once NOTE has text, then the first
		// modification.
		assertTrue(events.subList(0, 3).equals(List.of(false, true, "modified")));
	}

	static PopupMediaInfo media(PopupMediaInfo$MEDIA_TYPE type, String title, String sourceOrFields) {
		PopupMediaInfo info = new PopupMediaInfo();
		info.setType(type);
		info.setTitle(title);
		// For an image the third argument is the source URL. For a chart it is a comma list of
		// field names, e.g. "A,B" gives ["A", "B"].
		if (type == PopupMediaInfo$MEDIA_TYPE.IMAGE) {
			PopupImageMediaValue value = new PopupImageMediaValue();
			value.setSourceURL(sourceOrFields);
			info.setValue(value);
		} else {
			PopupChartMediaValue value = new PopupChartMediaValue();
			value.setFields(sourceOrFields.split(","));
			info.setValue(value);
		}
		return info;
	}

	/** Runs the looper until the tile has loaded (or failed), for at most 10 s. */
	static void awaitLoad(ArcGISMediaAdapter$MediaView tile) throws Exception {
		// A tile that fails shows a message as its second child, so two children also end the
		// wait. mediaAndAttachmentErrors reads that child.
		await(() -> tile.status == ArcGISMediaAdapter$MediaView$STATUS.LOADED || tile.getChildCount() >= 2);
	}

	@Test
	public void showMedia() throws Exception {
		Graphic g = graphic("NAME", "Main St", "IMG", "a.png", "A", 1, "B", 3);
		PopupInfo plain = new PopupInfo(g);
		plain.setMediaInfos(new PopupMediaInfo[] {
				media(PopupMediaInfo$MEDIA_TYPE.IMAGE, "Photo of {NAME}", server.httpUrl() + "/media/40x30/{IMG}"),
				media(PopupMediaInfo$MEDIA_TYPE.IMAGE, "No photo", "{NONE}"),
				media(PopupMediaInfo$MEDIA_TYPE.PIECHART, "Pie", "A,B"),
				media(PopupMediaInfo$MEDIA_TYPE.BARCHART, "Bars", "A,B"),
				media(PopupMediaInfo$MEDIA_TYPE.COLUMNCHART, "Columns", "A,B"),
				media(PopupMediaInfo$MEDIA_TYPE.LINECHART, "Line", "A,B") });
		Popup p = new Popup(map(), new ArcGISPopupInfo(plain), g);
		p.setEditable(true);
		p.getPopupView();
		ArcGISMediaView media = ((ArcGISLayout) p.getLayout()).getMediaView();
		ArcGISMediaAdapter adapter = media.getMediaAdapter();
		// Six media infos give 5 entries. The image whose source is "{NONE}" resolves to nothing
		// and is left out.
		assertEquals(5, adapter.getCount());
		List<String> captions = new ArrayList<String>();
		List<ArcGISMediaAdapter$MediaView> tiles = new ArrayList<ArcGISMediaAdapter$MediaView>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each tile with no view to reuse. Id 2 is the caption and id 1 the media view.
			View tile = adapter.getView(i, null, media.mGrid);
			captions.add(text(tile, 2));
			tiles.add((ArcGISMediaAdapter$MediaView) tile.findViewById(1));
		}
		assertEquals(List.of("Photo of Main St", "Pie", "Bars", "Columns", "Line"), captions);
		for (ArcGISMediaAdapter$MediaView tile : tiles) {
			awaitLoad(tile);
			assertEquals(ArcGISMediaAdapter$MediaView$STATUS.LOADED, tile.status);
			// Each tile's loader must have shut down once it has loaded.
			assertTrue(tile.executor.awaitTermination(1, TimeUnit.SECONDS));
		}
		// The {IMG} token in the URL template was replaced by the attribute value "a.png".
		assertEquals("/media/40x30/a.png", server.requests("/media/").get(0).path);
		Bitmap photo = tiles.get(0).getBitmap();
		assertEquals(40, photo.getWidth());
		assertEquals(30, photo.getHeight());
		// The centre pixel equals the image name's hash code with full alpha, which ties the
		// bitmap to the requested name.
		assertEquals(0xff000000 | "a.png".hashCode(), photo.getPixel(20, 15));
		// the pie: A (1 of 4) from the top clockwise to the right, B the rest, in the pie colours
		Bitmap pie = tiles.get(1).getBitmap();
		assertEquals(512, pie.getWidth());
		// A = 1 and B = 3, so A has 1/(1+3), a quarter, from the top clockwise to the right. (406,
		// 106) lies top right in A's colour, and (106, 406) lies bottom left in B's colour.
		assertEquals(Color.parseColor("#FFB9D6F7"), pie.getPixel(256 + 150, 256 - 150));
		assertEquals(Color.parseColor("#FF284B70"), pie.getPixel(256 - 150, 256 + 150));
		// the columns: B three times as high as A, in the ramps' second colours
		Bitmap columns = tiles.get(3).getBitmap();
		int a = 0;
		int b = 0;
		// Counts how many pixels of each column, at x 140 for A and x 372 for B, are in the
		// column's colour. B = 3 and A = 1 should give a ratio of 3 within 0.05.
		for (int y = 0; y < 512; y++) {
			a += columns.getPixel(140, y) == Color.parseColor("#FF284B70") ? 1 : 0;
			b += columns.getPixel(372, y) == Color.parseColor("#FF702828") ? 1 : 0;
		}
		assertEquals(3.0, (double) b / a, 0.05);

		// a tap opens the media full screen at the tile tapped
		media.mGrid.performItemClick(tiles.get(2), 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArcGISMediaFullScreenView full = (ArcGISMediaFullScreenView) ((ViewGroup) dialog
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, full.getCurrentItem());
		assertEquals(5, full.getAdapter().getCount());
		// Runs the looper so the pager creates its page views. The first child of each page is its
		// title.
		idle();
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < full.getChildCount(); i++) {
			pages.add(((TextView) ((ViewGroup) full.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		assertTrue(pages.toString(), pages.contains("Bars"));

		p.setEditMode(true);
		// The media view is hidden in edit mode.
		assertEquals(View.GONE, media.getVisibility());
	}

	@Test
	public void restyle() throws Exception {
		Graphic g = graphic("NAME", "Main St", "A", 2);
		PopupInfo plain = new PopupInfo(g);
		plain.setTitle("{NAME}");
		plain.setMediaInfos(new PopupMediaInfo[] { media(PopupMediaInfo$MEDIA_TYPE.COLUMNCHART, "Columns", "A") });
		Popup p = new Popup(map(), new ArcGISPopupInfo(plain), g);
		p.getPopupView();
		ArcGISLayout layout = (ArcGISLayout) p.getLayout();
		ArcGISPopupStyle style = layout.getStyle();
		ArcGISAttributeView attributes = layout.getAttributesView();
		TextView label = (TextView) attributes.getChildAt(0);
		View separator = attributes.getChildAt(1);
		TextView value = (TextView) attributes.getChildAt(2);

		// Each setter restyles the views that already exist, without a refresh.
		style.setPopupTitleColor(Color.RED);
		style.setFieldLabelFontSize(20);
		style.setFieldValueColor(Color.BLUE);
		style.setFieldSeparatorColor(Color.GREEN);
		style.setPopupBackgroundColor(Color.YELLOW);
		assertEquals(Color.RED, ((TextView) layout.getTitleView().findViewById(1)).getCurrentTextColor());
		// The label font size given is multiplied by the display density.
		assertEquals(20 * context().getResources().getDisplayMetrics().density, label.getTextSize(), 0.01);
		assertEquals(Color.BLUE, value.getCurrentTextColor());
		assertEquals(Color.GREEN, ((android.graphics.drawable.ColorDrawable) separator.getBackground()).getColor());
		assertEquals(Color.YELLOW, ((android.graphics.drawable.ColorDrawable) layout.getTitleView().getBackground()).getColor());
		style.setShowFieldSeparator(false);
		assertEquals(View.GONE, separator.getVisibility());
		// a custom separator, one view, takes one separator's place, and the others stay
		View custom = new View(context());
		style.setCustomFieldSeparator(custom);
		assertNotNull(custom.getParent());
		p.refresh();
		assertEquals(List.of("NAME", "|", "Main St", "A", "|", "2"), texts(attributes));

		// chart colours: pairs of the style's own, then the default ramps, wrapping at 15
		style.setChartColors(new int[] { Color.CYAN, Color.MAGENTA });
		// Ramp 0 is the style's own pair, so its second colour is MAGENTA. Ramp 1 falls back to a
		// default ramp whose second colour, #FF702828, is the one B's column used in showMedia.
		assertEquals(Color.MAGENTA, style.getColorRamp(0)[1]);
		assertEquals(Color.parseColor("#FF702828"), style.getColorRamp(1)[1]);
		assertEquals(Color.parseColor("#FF5F7143"), style.getColorRamp(17)[1]);
		ArcGISMediaAdapter$MediaView tile = (ArcGISMediaAdapter$MediaView) layout.getMediaView().getMediaAdapter()
				.getView(0, null, layout.getMediaView().mGrid).findViewById(1);
		awaitLoad(tile);
		// The single column now draws in ramp 0's second colour, and (256, 400) lies inside it.
		assertEquals(Color.MAGENTA, tile.getBitmap().getPixel(256, 400));
	}

	static ArcGISAttachmentsAdapter$AttachmentView attachment(ArcGISAttachmentsAdapter adapter, String name) {
		// Returns a new view for the attachment with this file name, or null when there is none.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getName().equals(name)) {
				return (ArcGISAttachmentsAdapter$AttachmentView) adapter.getView(i, null, null);
			}
		}
		return null;
	}

	@Test
	public void attachments() throws Exception {
		Graphic g = graphic("OBJECTID", 1, "NAME", "Main St");
		// With a layer URL, the object id field is OBJECTID, whose value here is 1, so attachments
		// are fetched for feature 1.
		Popup p = new Popup(map(), layerInfo(new PopupInfo(g), server.httpUrl() + "/features/Incidents/FeatureServer/0",
				"Incidents", null), g);
		p.setEditable(true);
		p.getPopupView();
		ArcGISAttachmentsAdapter adapter = ((ArcGISLayout) p.getLayout()).getAttachmentsView().adapter;
		await(() -> adapter.getCount() == 2);
		// The view with id 1 shows the file's extension in upper case.
		assertEquals("TXT", text(attachment(adapter, "notes.txt"), 1));
		assertEquals("PNG", text(attachment(adapter, "photo.png"), 1));

		// opened once downloaded, under the popup's name for it
		attachment(adapter, "notes.txt").thumbnail.performClick();
		Intent opened = null;
		// Polls for up to 500 × 20 ms = 10 s for the download to finish and the view intent to
		// start.
		for (int i = 0; i < 500 && opened == null; i++) {
			Thread.sleep(20);
			idle();
			opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// The name is layer name, object id, attachment id, then file name: the server's
		// attachment 1 of feature 1 becomes "Incidents_1_1_notes.txt".
		File downloaded = new File(adapter.downloadDir, "Incidents_1_1_notes.txt");
		assertEquals(Uri.fromFile(downloaded), opened.getData());
		assertEquals("text/plain", opened.getType());
		assertEquals(Files.readString(new File("stubs/server/data/features/Incidents/attachments/1/1-notes.txt").toPath()),
				Files.readString(downloaded.toPath()));

		// added and deleted while editing
		p.setEditMode(true);
		File added = File.createTempFile("new", ".jpg");
		Files.write(added.toPath(), new byte[] { 1, 2, 3 });
		p.addAttachment(Uri.fromFile(added));
		// An added file is copied under the attachment id 0, and the copy has all 3 bytes.
		assertEquals(List.of(new File(adapter.downloadDir, "Incidents_1_0_" + added.getName())), p.getAddedAttachments());
		assertEquals(3, p.getAddedAttachments().get(0).length());
		// The menu of an existing attachment, photo.png with id 2, records a deletion. The menu of
		// the added one only removes it from the added list. Only notes.txt is left.
		attachment(adapter, "photo.png").menu.performClick();
		attachment(adapter, added.getName()).menu.performClick();
		assertEquals(List.of(2), p.getDeletedAttachmentIDs());
		assertEquals(List.of(), p.getAddedAttachments());
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void editRules() {
		Graphic g = graphic("NAME", "Main St", "POP", 1234, "HIDDEN", "x", "LOCKED", "y", "DUE", null);
		PopupInfo plain = new PopupInfo(g);
		for (String name : new String[] { "NAME", "POP", "HIDDEN", "DUE" }) {
			plain.getFieldInfo(name).setEditable(true);
		}
		plain.getFieldInfo("HIDDEN").setVisible(false);
		Popup p = new Popup(map(), layerInfo(plain, null, null, null, new Field("POP", "Pop", 20, 0, true, null),
				new Field("DUE", "Due", 50, 0, false, new RangeDomain("due", 0, 2e12))), g);
		final List<Boolean> validity = new ArrayList<Boolean>();
		p.setPopupListener(new Popup.PopupListener() {
			@Override
			public void onPopupValidityChanged(boolean isValid) {
				validity.add(isValid);
			}

			@Override
			public void onPopupModified() {
			}
		});
		// a popup that is not editable keeps its fields read-only, in edit mode set before or after its view is made
		p.setEditMode(true);
		p.getPopupView();
		ArcGISAttributeView attributes = ((ArcGISLayout) p.getLayout()).getAttributesView();
		assertTrue(find(attributes, FieldEditText.class).isEmpty());
		p.setEditMode(false);
		p.setEditMode(true);
		assertTrue(find(attributes, FieldEditText.class).isEmpty());
		p.setEditMode(false);
		p.setEditable(true);
		p.setEditMode(true);
		// only visible, editable fields get editors
		assertEquals(List.of("NAME", "POP", "DUE"), texts(find(attributes, ArcGISAttributesAdapter$FieldLabelView.class)));
		assertEquals(Map.of(), p.getUpdatedAttributes());
		// a required date without a value, and a number field holding no number, are invalid
		assertFalse(p.isPopupValid());
		FieldEditText pop = find(attributes, FieldEditText.class).get(1);
		// "12x" holds no number and "12" does, yet the popup stays invalid because DUE has no
		// value.
		pop.setText("12x");
		pop.setText("12");
		assertFalse(p.isPopupValid());
		// a date outside the field's range is refused; one inside it makes the popup valid
		find(attributes, ArcGISEditAttributesAdapter$DateButton.class).get(0).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2040, 0, 1);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("The date is out of range.", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isPopupValid());
		// Month 5 is June.
		picker.updateDate(2020, 5, 1);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.isPopupValid());
		// Only two validity events: the invalid value at the start and the change to valid. Edits
		// that left validity unchanged fired none.
		assertEquals(List.of(false, true), validity);
		// Only the edited fields appear. POP is the Integer 12, and DUE is whatever the picker
		// set.
		assertEquals(Map.of("POP", 12, "DUE", p.getUpdatedAttributes().get("DUE")), p.getUpdatedAttributes());
		assertEquals("12", find(attributes, FieldEditText.class).get(1).getText().toString());
	}

	@Test
	public void editFieldsWithoutFieldInfos() {
		// without field infos every attribute gets an editor, and its edit counts
		Graphic g = graphic("NAME", "Main St", "POP", 1234);
		// An empty PopupInfo has no field infos.
		Popup p = new Popup(map(), new PopupInfo(), g);
		p.setEditable(true);
		p.getPopupView();
		p.setEditMode(true);
		ArcGISAttributeView attributes = ((ArcGISLayout) p.getLayout()).getAttributesView();
		find(attributes, FieldEditText.class).get(0).setText("Elm");
		assertTrue(attributes.isAttributesUpdated());
		assertEquals(Map.of("NAME", "Elm"), p.getUpdatedAttributes());
		// an attribute that the field infos leave out is no change
		Popup other = new Popup(map(), new PopupInfo(graphic("NAME", "x")), g);
		assertFalse(((ArcGISLayout) other.getLayout()).getAttributesView().isAttributesUpdated());
	}

	/**
	 * The same flattening as texts(ViewGroup), but for a list of text views.
	 */
	static List<String> texts(List<? extends TextView> views) {
		List<String> texts = new ArrayList<String>();
		for (TextView v : views) {
			texts.add(v.getText().toString());
		}
		return texts;
	}

	@Test
	public void mediaAndAttachmentErrors() throws Exception {
		// A is text, so it cannot be charted. Z is 0, so normalizing B by it fails.
		Graphic g = graphic("OBJECTID", 9, "A", "text", "Z", 0, "B", 5);
		PopupInfo plain = new PopupInfo(g);
		plain.setShowAttachments(true);
		plain.setMediaInfos(new PopupMediaInfo[] {
				media(PopupMediaInfo$MEDIA_TYPE.IMAGE, "Gone", server.httpUrl() + "/media/gone.png"),
				media(PopupMediaInfo$MEDIA_TYPE.PIECHART, "Text", "A"),
				media(PopupMediaInfo$MEDIA_TYPE.COLUMNCHART, "By zero", "B") });
		((PopupChartMediaValue) plain.getMediaInfos()[2].getValue()).setNormalizeField("Z");
		// No attachment data is served at this layer URL, so loading attachments fails.
		Popup p = new Popup(map(), layerInfo(plain, server.httpUrl() + "/nothing/FeatureServer/0", "Nothing", null), g);
		p.getPopupView();
		ArcGISLayout layout = (ArcGISLayout) p.getLayout();
		List<String> errors = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			ArcGISMediaAdapter$MediaView tile = (ArcGISMediaAdapter$MediaView) layout.getMediaView().getMediaAdapter()
					.getView(i, null, layout.getMediaView().mGrid).findViewById(1);
			awaitLoad(tile);
			assertTrue(tile.status != ArcGISMediaAdapter$MediaView$STATUS.LOADED);
			// The second child of a failed tile is its message text.
			errors.add(((TextView) tile.getChildAt(1)).getText().toString());
		}
		assertEquals(List.of("Cannot load image", "No values to chart", "Cannot normalize the chart by Z"), errors);

		ArcGISAttachmentsView attachments = layout.getAttachmentsView();
		// The message view may not exist yet and first reads "Loading", so the wait covers both.
		await(() -> attachments.messageView != null && !attachments.messageView.getText().toString().startsWith("Loading"));
		assertEquals("The attachments could not be loaded", attachments.messageView.getText().toString());

		// without an ArcGIS popup info there is no media, and attachments not shown stay hidden
		plain.setShowAttachments(false);
		// A plain PopupInfo rather than an ArcGISPopupInfo gives no media.
		Popup other = new Popup(map(), plain, g);
		other.getPopupView();
		assertEquals(View.GONE, ((ArcGISLayout) other.getLayout()).getMediaView().getVisibility());
		assertEquals(View.GONE, ((ArcGISLayout) other.getLayout()).getAttachmentsView().getVisibility());
	}
}
