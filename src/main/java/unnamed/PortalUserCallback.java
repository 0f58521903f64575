/*
 * Binds PortalListenerCallback to PortalUser and adds no behaviour beyond the forwarding.
 */
package unnamed;

import com.esri.core.portal.PortalUser;
import com.esri.core.portal.PortalListener;

/**
 * Hands a user read, or the failure, on to the portal listener.
 */
public class PortalUserCallback extends PortalListenerCallback<PortalUser> {

	public PortalUserCallback(PortalListener<PortalUser> listener) {
		super(listener);
	}
}
