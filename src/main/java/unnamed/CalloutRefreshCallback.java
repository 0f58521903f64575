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
		inner.refreshLayout();
		return true;
	}
}
