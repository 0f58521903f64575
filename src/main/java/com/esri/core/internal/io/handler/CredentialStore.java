/*
 * Caches user credentials under either an exact URL or a server's REST root, which is the URL up
 * to its last "/…rest/" segment. Lookups try the exact URL first, then the REST root, then wait on
 * a credential task that registerLayerCredentials started for that root, and cache whatever it
 * yields. credentialCache is read without locks, while pendingCredentials is a plain map, so every
 * access to it locks on the map.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.internal.util.ArrayUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;
import com.esri.core.portal.WebMapLayer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.esri.core.internal.tasks.TaskExecutors;

import unnamed.PortalCredentials;
import unnamed.PortalCredentialTask;

public class CredentialStore {
	private final Map<String,UserCredentials> credentialCache = new ConcurrentHashMap<String,UserCredentials>();
	private final Map<String,Future<UserCredentials>> pendingCredentials = new HashMap<String,Future<UserCredentials>>();

	public void storeCredentials(final String url,final UserCredentials u) {
		// Null credentials or a blank URL are ignored. Portal credentials are filed under the REST
		// root so every service on that server finds them; other credentials match only their
		// exact URL.
		if (u==null || ArrayUtils.isBlank(url)) {
			return;
		}
		if (u instanceof PortalCredentials) {
			credentialCache.put(CredentialStore.getRestRoot(url),u);
		} else {
			credentialCache.put(url,u);
		}
	}
	
	public UserCredentials getCredentials(final String originalURL) throws InterruptedException, ExecutionException {
		UserCredentials ret = null;
		if (ArrayUtils.isBlank(originalURL)) {
		} else if (credentialCache.containsKey(originalURL)) {
			ret = credentialCache.get(originalURL);
		} else {
			final String restRoot = CredentialStore.getRestRoot(originalURL);
			if (ArrayUtils.isBlank(restRoot)) {
			} else if (credentialCache.containsKey(restRoot)) {
				ret = credentialCache.get(restRoot);
			} else {
				final Future<UserCredentials> uf;
				synchronized (pendingCredentials) {
					uf = pendingCredentials.get(restRoot);
				}
				// waited for outside the lock, so that other lookups and registrations go on meanwhile
				ret = uf!=null?uf.get():null;
				// With no pending task, or a task that yields null, the result is null. Exceptions
				// from the task reach the caller as ExecutionException. Only a found result is
				// cached under the root, so later calls skip the future.
				if (ret!=null) {
					credentialCache.put(restRoot,ret);
				}
			}
		}
		return ret;
	}
	
	public boolean hasCredentials(final String originalURL) {
		// The short-circuit keeps getRestRoot from ever seeing a blank URL.
		return !ArrayUtils.isBlank(originalURL) && (credentialCache.containsKey(originalURL)   || credentialCache.containsKey(CredentialStore.getRestRoot(originalURL)));
	}
	

	public void registerLayerCredentials(final Portal portal,final WebMapLayer l) throws IOException {
		// Only layers on the portal's own host are handled, or layers where both hosts are
		// arcgis.com subdomains.
		if (!CredentialStore.isSameSite(l.fetchOwningSystemURL(),portal.getUrl())) {
			return;
		}
		final String restRoot = CredentialStore.getRestRoot(l.getUrl());
		// For arcgis.com portals the credentials are built at once. Other portals get a single
		// background PortalCredentialTask per REST root, and getCredentials waits on it.
		if (portal.getUrl().endsWith("arcgis.com")) {		
			if (!credentialCache.containsKey(restRoot)) {
				credentialCache.put(restRoot,new PortalCredentials(l.getUrl(),portal,restRoot,false));
			}
		} else {
			synchronized (pendingCredentials) {
				if (!pendingCredentials.containsKey(restRoot)) {
					pendingCredentials.put(restRoot,TaskExecutors.executor.submit(new PortalCredentialTask(this,portal,l)));
				}
			}
		}
	}
	
	public UserCredentials getPortalCredentials(final Portal p,final String layerURL) {
		UserCredentials ret = null;
		final String restRoot = CredentialStore.getRestRoot(layerURL);
		// Locking here makes the check-then-put atomic among callers of this method. The result is
		// null when nothing is cached and the portal holds no credentials.
		synchronized (credentialCache) {
			if (credentialCache.containsKey(restRoot)) {
			  ret = credentialCache.get(restRoot);
			} else if (p.getCredentials()!=null) {
				ret = new PortalCredentials(layerURL,p,restRoot);
			  credentialCache.put(restRoot,ret);
			}
		}
		return ret;
	}
	
	public static boolean isSameSite(final String url1,final String url2) {
		boolean ret = false;
		try {
			if (url1==null || url2==null) {
				return ret;
			}
			final URI uri1 = new URI(url1);
			final URI uri2 = new URI(url2);
			final String h1 = uri1.getHost();
			final String h2 = uri2.getHost();
			if (h1==null || h2==null) {
				return ret;
			}
			ret = h1.equals(h2);
			if (!ret) {
				ret = (("."+h1.toLowerCase()).endsWith(".arcgis.com") && ("."+h2.toLowerCase()).endsWith(".arcgis.com"));
			}
		} catch (final URISyntaxException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getRestRoot(final String url) {
		final Matcher m = Pattern.compile(".*(/.*?rest/)").matcher(url);		
		String restRoot = "";
		while (m.find()) {
			restRoot = m.group(1); // NOTE: Always one time iteration
		}
		return url.substring(0,url.lastIndexOf(restRoot));
	}

}
