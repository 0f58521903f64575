/*
 * Handles only message 0 and ignores other codes. The no-argument Handler binds to the looper of
 * the thread that builds it, so it must be built on the UI thread for the view to be set there.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.esri.android.map.Callout$CalloutInner;

/**
 * Puts a callout's content view in place on the UI thread (message 0, the view as its object).
 */
public class CalloutContentHandler extends Handler {

	private final Callout$CalloutInner inner;

	public CalloutContentHandler(Callout$CalloutInner inner) {
		this.inner = inner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			inner.setContentView((View) msg.obj);
		}
	}
}
