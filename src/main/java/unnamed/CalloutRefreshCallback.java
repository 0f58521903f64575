/*
 * A Handler callback that handles and consumes message 1. Any other code returns false, so the
 * Handler's own handleMessage gets it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.esri.android.map.Callout$CalloutInner;

/**
 * Refreshes a callout (message 1): projects its point again and lays it out.
 */
public class CalloutRefreshCallback implements Handler.Callback {

	private final Callout$CalloutInner inner;

	public CalloutRefreshCallback(Callout$CalloutInner inner) {
		this.inner = inner;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != 1) {
			return false;
		}
		inner.pan();
		// The frame is measured anew, so that a new title or style shows.
		for (int i = 0; i < inner.getChildCount(); i++) {
			// forceLayout marks each child to be measured again on the next layout pass.
			inner.getChildAt(i).forceLayout();
		}
		inner.refreshLayout();
		return true;
	}
}
