/*
 * Lets a layer hand the read of its service description back to the code that opened its web map,
 * which may already hold the result or must choose credentials. WebMapLayerListener implements it
 * with a per-layer store and a listener-driven retry.
 */
package unnamed;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.portal.PortalException;
import com.esri.core.portal.WebMapLayer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads the service information of a web map layer's layer, choosing the credentials: returns the
 * information with the credentials that read it, or null to skip the layer.
 */
public interface WebMapLayerLoader {

	/**
	 * The declared checked exceptions are the ones a read can raise; WebMapLayerListener's
	 * implementation catches failures inside read and declares none.
	 */
	LoadResult load(ServiceTask<?> task, WebMapLayer webMapLayer) throws PortalException, IOException,
			ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException, ParserConfigurationException, SAXException;
}
