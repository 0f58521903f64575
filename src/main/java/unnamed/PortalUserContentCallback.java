/*
 * Fixes the result type to PortalUserContent and forwards the result unchanged.
 */
package unnamed;

import com.esri.core.portal.PortalUser;
import com.esri.core.portal.PortalUserContent;
import com.esri.core.portal.PortalListener;

/**
 * Hands a user's content, or the failure, on to the portal listener.
 */
public class PortalUserContentCallback extends PortalListenerCallback<PortalUserContent> {

	/**
	 * The user argument is not kept.
	 */
	public PortalUserContentCallback(PortalUser user, PortalListener<PortalUserContent> listener) {
		super(listener);
	}
}
