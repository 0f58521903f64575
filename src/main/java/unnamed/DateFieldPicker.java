/*
 * show opens a DatePickerDialog. When the user picks a date, the listener checks it against
 * minDate and maxDate and sends it to the range callback or the set callback. A callback that was
 * never set is skipped, so the pick is then dropped.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.esri.android.map.popup.ArcGISEditAttributesAdapter;

import java.util.Calendar;

/**
 * Picks the date of a popup date field in a dialog, within its minimum and maximum; a date outside
 * them goes to the range callback.
 */
public class DateFieldPicker {

	private final Context context;
	private DateSetCallback dateSetCallback;
	private DateRangeCallback dateRangeCallback;
	/**
	 * With the default minimum and maximum, every picked date is in range.
	 */
	private long minDate = Long.MIN_VALUE;
	private long maxDate = Long.MAX_VALUE;

	public DateFieldPicker(ArcGISEditAttributesAdapter adapter, Context context, String fieldName) {
		this.context = context;
	}

	public void setDateSetCallback(DateSetCallback callback) {
		this.dateSetCallback = callback;
	}

	public void setDateRangeCallback(DateRangeCallback callback) {
		this.dateRangeCallback = callback;
	}

	public void setMinDate(long minDate) {
		this.minDate = minDate;
	}

	public void setMaxDate(long maxDate) {
		this.maxDate = maxDate;
	}

	/** Opens at the current date, or today when there is none (Long.MAX_VALUE). */
	public void show(long current) {
		final Calendar calendar = Calendar.getInstance();
		// The calendar starts at now, so it keeps the current time of day unless a date is given.
		if (current != Long.MAX_VALUE) {
			calendar.setTimeInMillis(current);
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Only year, month and day change, so the picked value keeps the hour, minute and
				// second of the starting date, and the range check compares that full instant.
				calendar.set(year, month, day);
				long millis = calendar.getTimeInMillis();
				// The bounds are inclusive. For example, with maxDate set to exactly the picked
				// instant, the date is accepted, and one millisecond later it would go to the
				// range callback.
				if (millis < minDate || millis > maxDate) {
					if (dateRangeCallback != null) {
						dateRangeCallback.onDateOutOfRange(millis);
					}
				} else if (dateSetCallback != null) {
					dateSetCallback.onDateSet(millis);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
