/*
 * Delegates ordering to the elements' own compare method; the cursor passed to the constructor is
 * not kept.
 */
package unnamed;

import java.util.Comparator;

import com.esri.core.internal.catalog.PageableResultType;
import com.esri.core.internal.catalog.ResultCursor;

/**
 * Orders a cursor's elements by their own compare.
 */
public class ResultCursorComparator<T extends PageableResultType> implements Comparator<T> {

	public ResultCursorComparator(ResultCursor<T> cursor) {
	}

	@Override
	public int compare(T a, T b) {
		return a.compare(b);
	}
}
