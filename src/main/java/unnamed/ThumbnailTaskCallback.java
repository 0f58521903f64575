/*
 * Forwards thumbnail bytes unchanged to the listener, exactly as the task produced them; the
 * PortalInfo argument is not kept.
 */
package unnamed;

import com.esri.core.portal.PortalInfo;
import com.esri.core.portal.PortalListener;

/**
 * Hands a portal or organization thumbnail, or the failure, on to the portal listener.
 */
public class ThumbnailTaskCallback extends PortalListenerCallback<byte[]> {

	public ThumbnailTaskCallback(PortalInfo info, PortalListener<byte[]> listener) {
		super(listener);
	}
}
