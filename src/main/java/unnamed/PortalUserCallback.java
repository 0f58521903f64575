package unnamed;

import com.esri.core.portal.PortalUser;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalListener;

/**
 * Hands a user read, or the failure, on to the portal listener.
 */
public class PortalUserCallback implements CallbackListener<PortalUser> {

	private final PortalListener<PortalUser> listener;

	public PortalUserCallback(PortalListener<PortalUser> listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(PortalUser result) {
		listener.onCallback(result);
	}

	@Override
	public void onError(Throwable e) {
		listener.onError(e);
	}
}
