package unnamed;

import com.esri.core.portal.PortalUser;
import com.esri.core.portal.PortalUserContent;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalListener;

/**
 * Hands a user's content, or the failure, on to the portal listener.
 */
public class PortalUserContentCallback implements CallbackListener<PortalUserContent> {

	private final PortalListener<PortalUserContent> listener;

	public PortalUserContentCallback(PortalUser user, PortalListener<PortalUserContent> listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(PortalUserContent result) {
		listener.onCallback(result);
	}

	@Override
	public void onError(Throwable e) {
		listener.onError(e);
	}
}
