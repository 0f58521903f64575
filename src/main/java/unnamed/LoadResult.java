/*
 * Pairs service information of no fixed type with the credentials used to read it; both fields are
 * public and can be reassigned.
 */
package unnamed;

import com.esri.core.io.UserCredentials;

/**
 * What a web map layer loader returns: the service information it read and the credentials that
 * read it.
 */
public class LoadResult {

	public UserCredentials credentials;

	public Object serviceInfo;

	public LoadResult(UserCredentials credentials, Object serviceInfo) {
		this.credentials = credentials;
		this.serviceInfo = serviceInfo;
	}
}
