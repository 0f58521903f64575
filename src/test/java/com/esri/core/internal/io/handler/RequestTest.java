package com.esri.core.internal.io.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ProxySelector;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.OnSelfSignedCertificateListener;
import com.esri.core.io.ProxySetup;
import com.esri.core.io.SelfSignedCertificateHandle;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalUser;

import server.Request;
import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	static StandInServer server;

	@ClassRule
	public static final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	/**
	 * Username and password credentials, which can generate new tokens, unlike those set with
	 * setUserToken.
	 */
	static UserCredentials user(String name, String password) {
		UserCredentials c = new UserCredentials();
		c.setUserAccount(name, password);
		return c;
	}

	static String read(InputStream in) throws Exception {
		try {
			// Reads the whole stream as UTF-8 and closes it even when reading throws.
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void signInSendsTheTokenOnLaterRequests() throws Exception {
		Portal portal = new Portal(server.httpsUrl(), user("bob", "bob-pw"));
		assertEquals("bob", portal.fetchUser().getUsername());
		Request generate = server.requests("/sharing/rest/generateToken").get(0);
		assertEquals("POST", generate.method);
		assertTrue(generate.secure);
		// Sign-in is a POST over TLS whose clientid is the referer with a ref. prefix. Later
		// requests send the token and that same referer as the Referer header.
		assertEquals("ref.ArcGIS_AndroidSDK", generate.param("clientid"));
		Request read = server.requests("/sharing/rest/community/users/bob").get(0);
		assertEquals("bob", server.portal.userOfToken(read.param("token")));
		assertEquals("ArcGIS_AndroidSDK", read.header("Referer"));
	}

	@Test
	public void tokenRulesAndFailures() throws Exception {
		Portal portal = new Portal(server.httpsUrl(), user("alice", "alice-pw"));
		PortalUser alice = portal.fetchUser();
		// Counted after sign-in, so the check below sees only the renewal.
		int generated = server.requests("/sharing/rest/generateToken").size();
		// an expired token is refused (498), generated again once, and the request resent
		server.portal.expireTokens();
		assertEquals(4, alice.fetchContent().getItems().size());
		assertEquals(generated + 1, server.requests("/sharing/rest/generateToken").size());
		List<Request> content = server.requests("/sharing/rest/content/users/alice");
		// The first content request carried the expired token and the resent one a new token.
		assertNotEquals(content.get(0).param("token"), content.get(1).param("token"));
		// a wrong password is refused with the security error
		try {
			new Portal(server.httpsUrl(), user("alice", "wrong")).fetchUser();
			fail();
		} catch (Exception e) {
			// The cast fails the test if any other exception type is thrown.
			assertEquals(-10001, ((EsriSecurityException) e).getCode());
			assertTrue(e.getMessage().contains("Invalid username or password"));
		}
		// a token alone cannot be renewed
		UserCredentials stale = new UserCredentials();
		stale.setUserToken("stale", "ArcGIS_AndroidSDK");
		try {
			JsonHandler.requestJson(server.httpUrl() + "/sharing/rest/portals/self", null, Credentials.create(server.httpUrl(), stale));
			fail();
		} catch (Exception e) {
			// The refusal surfaces as -10002 instead of a renewal attempt.
			assertEquals(-10002, ((EsriSecurityException) e).getCode());
		}
		// credentials go to no host that merely ends in the same text as the portal's domain
		UserCredentials online = user("alice", "alice-pw");
		online.setTokenServiceUrl("https://www.arcgis.com/sharing/rest/generateToken");
		assertNull(Credentials.forUrl("https://evilarcgis.com/arcgis/rest/services", online));
		assertSame(online, Credentials.forUrl("https://services.arcgis.com/arcgis/rest/services", online));
		// an https token service answering an error status is not asked again over plain http
		try {
			TokenHttpHandler.generateToken(Credentials.create(server.httpsUrl() + "/sharing/rest/content/x", user("bob", "bob-pw")));
			fail();
		} catch (EsriSecurityException e) {
			assertEquals(-10003, e.getCode());
		}
		// an image asked for but text answered: one new token, then the error
		Map<String, String> image = new HashMap<String, String>();
		image.put("f", "image");
		String url = server.httpsUrl() + "/sharing/rest/portals/self";
		try {
			RetryingRequestExecutor.fetchBytesWithCredentials(url, image, Credentials.create(url, portal.getCredentials()));
			fail();
		} catch (EsriServiceException e) {
			assertTrue(e.getMessage().startsWith("Requested an image but received content type text"));
		}
	}

	@Test(timeout = 20000)
	public void errorRepliesReleaseTheirConnections() throws Exception {
		// more error replies than the pool holds connections for one host
		for (int i = 0; i < 3; i++) {
			try {
				// Each 404 must release its connection; otherwise a later iteration would wait for
				// a free pooled connection until the 20-second timeout fails the test.
				TokenHttpHandler.fetchStream(server.httpUrl() + "/missing.txt", null, null);
				fail();
			} catch (EsriServiceException e) {
				assertEquals(404, e.getCode());
			}
		}
	}

	@Test
	public void proxyListenerAndTrustStore() throws Exception {
		// every request goes to the proxy, with the absolute URI
		ProxySetup.setupProxy("127.0.0.1", server.httpPort());
		try {
			byte[] text = RetryingRequestExecutor.fetchBytes("http://portal.example.org/arcgismobile.txt", null);
			assertTrue(new String(text, "UTF-8").startsWith("Stand-in Portal"));
		} finally {
			// Restores the default route planner so that later requests stop going through the
			// proxy.
			TokenHttpHandler.httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
					TokenHttpHandler.httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		}
		List<Request> all = server.requests();
		assertTrue(all.get(all.size() - 1).absolute);
		// The last recorded request is the proxied one, in absolute form with the original host.
		assertEquals("portal.example.org", all.get(all.size() - 1).host);

		// a self-signed certificate refused, then accepted by the listener and remembered
		StandInServer fresh = StandInServer.start();
		final boolean[] accept = { false };
		final int[] asked = { 0 };
		// With trust-all off, the listener decides whether this certificate is accepted; the
		// one-element arrays let the anonymous listener count calls and switch its answer.
		SelfSignedCertificateHandle.setTrustAllSigners(false);
		SelfSignedCertificateHandle.setOnSelfSignedCertificateListener(new OnSelfSignedCertificateListener() {
			@Override
			public boolean checkServerTrusted(X509Certificate[] chain, String authType) {
				asked[0]++;
				return accept[0];
			}
		});
		Map<String, String> json = Collections.singletonMap("f", "json");
		String url = fresh.httpsUrl() + "/sharing/rest";
		try {
			try {
				TokenHttpHandler.fetchStream(url, json, null);
				fail();
			} catch (EsriSecurityException e) {
				// Refused by the listener, the connection fails with code -10004.
				assertEquals(-10004, e.getCode());
			}
			accept[0] = true;
			assertTrue(read(TokenHttpHandler.fetchStream(url, json, null)).contains("currentVersion"));
			assertEquals(2, asked[0]);
			// Accepting it asked the listener a second time and stored the certificate once.
			assertEquals(1, CertificateTrust.trustedCertificates.size());
			SelfSignedCertificateHandle.clearTrustedCertificates();
			SelfSignedCertificateHandle.setOnSelfSignedCertificateListener(null);

			// a trust store holding the server's certificate
			TokenHttpHandler.connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			UserCredentials.setTrustStore(fresh.trustStore());
			assertTrue(read(TokenHttpHandler.fetchStream(url, json, null)).contains("currentVersion"));
			// The trust store accepts the certificate without the listener, which was removed, so
			// the count stays at 2.
			assertEquals(2, asked[0]);
		} finally {
			SelfSignedCertificateHandle.setOnSelfSignedCertificateListener(null);
			SelfSignedCertificateHandle.setTrustAllSigners(true);
			TokenHttpHandler.connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			// Puts CertificateTrust.socketFactory back as the https scheme on port 443, and with
			// trust-all re-enabled, later tests in the class use that setup.
			TokenHttpHandler.httpClient.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", 443, CertificateTrust.socketFactory));
			fresh.stop();
		}
	}
}
