package unnamed;

import com.esri.core.portal.PortalGroup;
import com.esri.core.portal.PortalUser;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalListener;

/**
 * Hands a group's or user's thumbnail, or the failure, on to the portal listener.
 */
public class ThumbnailCallback implements CallbackListener<byte[]> {

	private final PortalListener<byte[]> listener;

	public ThumbnailCallback(PortalGroup group, PortalListener<byte[]> listener) {
		this.listener = listener;
	}

	public ThumbnailCallback(PortalUser user, PortalListener<byte[]> listener) {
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
