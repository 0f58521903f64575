package com.esri.android.map.popup;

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
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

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
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol$STYLE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.FieldEditText;
import unnamed.PopupMessageView;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static MapView map() {
		return map(context());
	}

	static MapView map(Context context) {
		return new MapView(context, SpatialReference.create(102100), new Envelope(-1000, -500, 1000, 500));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Graphic graphic(Object... keysAndValues) {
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
			texts.add(v instanceof TextView ? ((TextView) v).getText().toString()
					: v instanceof ArcGISAttributesAdapter$SeparatorView ? "|" : v.getClass().getSimpleName());
		}
		return texts;
	}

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
		Graphic g = graphic("NAME", "Main St", "POP", 1234, "ED", "bob", "EDT",
				ShadowSystem.currentTimeMillis() - 5 * 60000 - 1000);
		PopupInfo plain = new PopupInfo(g);
		plain.setTitle("Road {NAME}");
		plain.getFieldInfo("ED").setVisible(false);
		plain.getFieldInfo("EDT").setVisible(false);
		Popup p = new Popup(map(), layerInfo(plain, null, null, new EditFieldsInfo(null, null, "EDT", "ED")), g);
		p.getPopupView();
		ArcGISLayout layout = (ArcGISLayout) p.getLayout();
		assertEquals("Road Main St", text(layout.getTitleView(), 1));
		assertEquals("Edited by bob 5 minutes ago", text(layout.getTitleView(), 3));
		assertNotNull(((ImageView) layout.getTitleView().findViewById(4)).getDrawable());
		assertEquals(List.of("NAME", "|", "Main St", "POP", "|", "1234"), texts(layout.getAttributesView()));

		p.getPopupInfo().getFieldInfo("POP").setVisible(false);
		p.refresh();
		assertEquals(List.of("NAME", "|", "Main St"), texts(layout.getAttributesView()));

		// an HTML description instead of the fields, in an activity
		plain.setDescription("<b>{NAME}</b>");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Popup described = new Popup(activity, new PopupInfo(plain), g, new ArcGISLayout(activity));
		((ArcGISLayout) described.getLayout()).setupViews(described);
		described.getPopupView();
		WebView web = (WebView) ((ArcGISLayout) described.getLayout()).getAttributesView().getChildAt(0);
		assertEquals("<font color='#000000'><b>Main St</b></font>", shadowOf(web).getLastLoadDataWithBaseURL().data);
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
		container.addPopup(null);
		assertEquals(3, container.getPopupCount());
		PopupContainerView view = container.getPopupContainerView();
		activity.setContentView(view);
		idle();
		view.pager.setCurrentItem(1);
		idle();
		assertEquals(1, container.getCurrentPopupIndex());
		assertSame(popups[1], container.getCurrentPopup());
		assertTrue(indexOfChild(view.pager, popups[1].getPopupView()) >= 0);

		popups[1].setEditMode(true);
		assertFalse(view.pager.isSwipeEnabled());
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0);
		assertFalse(view.pager.onInterceptTouchEvent(down) || view.pager.onTouchEvent(down));
		popups[1].setEditMode(false);
		assertTrue(view.pager.isSwipeEnabled());
	}

	private static int indexOfChild(ViewGroup group, View child) {
		return group.indexOfChild(child);
	}

	@Test
	public void editAttributes() {
		Graphic g = graphic("NAME", "Main St", "POP", 1234, "KIND", 2, "LANES", 3, "BUILT", 0L, "NOTE", null);
		PopupInfo plain = new PopupInfo(g);
		for (String name : g.getAttributeNames()) {
			plain.getFieldInfo(name).setEditable(true);
		}
		Map<String, String> codes = new LinkedHashMap<String, String>();
		codes.put("1", "A");
		codes.put("2", "B");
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
		popupView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		popupView.layout(0, 0, 480, 800);
		idle();
		ArcGISAttributeView attributes = ((ArcGISLayout) p.getLayout()).getAttributesView();
		List<FieldEditText> texts = find(attributes, FieldEditText.class);
		List<ArcGISEditAttributesAdapter$AttributeValueSpinner> spinners = find(attributes,
				ArcGISEditAttributesAdapter$AttributeValueSpinner.class);
		ArcGISEditAttributesAdapter$DateButton date = find(attributes, ArcGISEditAttributesAdapter$DateButton.class).get(0);
		assertEquals("Main St", texts.get(0).getText().toString());
		assertEquals(1, spinners.get(0).getSelectedItemPosition());
		assertEquals("B", ((TextView) spinners.get(0).getSelectedView()).getText().toString());
		assertEquals(5, spinners.get(1).getCount());
		assertEquals("5", spinners.get(1).getAdapter().getItem(4));
		assertEquals(2, spinners.get(1).getSelectedItemPosition());
		assertEquals(ArcGISValueFormat.dateFormat.format(new java.util.Date(0)), date.getText().toString());
		assertFalse(p.isPopupValid());
		assertEquals(List.of(false), events);

		texts.get(2).setText("Tree");
		assertTrue(p.isPopupValid());
		texts.get(0).setText("Elm");
		texts.get(1).setText("99");
		spinners.get(0).setSelection(0);
		spinners.get(1).setSelection(4);
		idle();
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 0, 2);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		Calendar built = Calendar.getInstance();
		built.setTimeInMillis(0);
		built.set(2020, 0, 2);

		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("NAME", "Elm");
		expected.put("POP", 99);
		expected.put("KIND", 1);
		expected.put("LANES", 5);
		expected.put("BUILT", built.getTimeInMillis());
		expected.put("NOTE", "Tree");
		assertEquals(expected, p.getUpdatedAttributes());
		assertTrue(events.subList(0, 3).equals(List.of(false, true, "modified")));
	}
}
