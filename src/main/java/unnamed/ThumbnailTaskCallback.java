package unnamed;

import com.esri.core.portal.PortalInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalListener;

/**
 * Hands a portal or organization thumbnail, or the failure, on to the portal listener.
 */
public class ThumbnailTaskCallback implements CallbackListener<byte[]> {

	private final PortalListener<byte[]> listener;

	public ThumbnailTaskCallback(PortalInfo info, PortalListener<byte[]> listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(byte[] result) {
		listener.onCallback(result);
	}

	@Override
	public void onError(Throwable e) {
		listener.onError(e);
	}
}
