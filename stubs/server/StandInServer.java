/*
 * Stand-in for the servers the SDK talks to (portal, map, image, feature and geoprocessing servers,
 * Bing, WMS, OpenStreetMap, KML and CSV files), none of which can be reached here. One small HTTP
 * server on the JDK's com.sun.net.httpserver, on 127.0.0.1 with free ports: plain HTTP, and HTTPS
 * with a self-signed certificate for localhost and 127.0.0.1 made at start. It also answers
 * absolute-URI requests, so the hosts the code names itself are reached through the code's own proxy
 * setting pointed at it; on a third port (proxyPort) it is a proxy that also tunnels CONNECT requests
 * to its HTTPS port, whose certificate also names the Bing host. Each answer is computed from the request and the data files under
 * stubs/server/data, through a route table keyed by path prefix (or host and path prefix).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StandInServer {

	/** Answers one request; see {@link Request} for what it can read and send. */
	public interface Route {
		void answer(Request request) throws IOException;
	}

	static final char[] STORE_PASSWORD = "stand-in".toCharArray();
	private static KeyStore keyStore;

	public final File data = new File("stubs/server/data");
	/** Routes by key: "/path/prefix" for any host, or "host/path/prefix" for that host only. */
	private final Map<String, Route> routes = new TreeMap<String, Route>(Collections.reverseOrder());
	private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
	private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-server");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket proxy;
	public final PortalSite portal;

	private StandInServer() {
		portal = new PortalSite(this, new File(data, "portal"), null);
		route("/sharing", portal);
		route("/legacy/sharing", new PortalSite(this, new File(data, "portal"), "1.6.1"));
		route("/maps/rest/", new JsonFiles(this, new File(data, "maps/rest")));
		route(GeoprocessingService.PREFIX, new GeoprocessingService(this, new File(data, "gp")));
		MapServices services = new MapServices(this, new File(data, "maps/rest/services"));
		route("/maps/rest/services/", services);
		route(SecuredServices.PREFIX, new SecuredServices(this, new File(data, "maps/secured-users.json"), services));
		route(MediaImages.PREFIX, new MediaImages());
		route(FeatureServices.PREFIX, new FeatureServices(this, new File(data, "features")));
		OgcServices.register(this);
		route("/", new StaticFiles(new File(data, "www")));
	}

	/** Starts a server with its portal and file routes on two free ports (HTTP and HTTPS). */
	public static StandInServer start() throws Exception {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore(), STORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer one : new HttpServer[] { s.http, s.https }) {
			one.createContext("/", s::dispatch);
			one.setExecutor(s.threads);
			one.start();
		}
		s.proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		s.threads.execute(s::proxy);
		return s;
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		https.stop(0);
		threads.shutdownNow();
	}

	/** Adds (or replaces) a route; the longest matching key wins. */
	public StandInServer route(String key, Route route) {
		routes.put(key, route);
		return this;
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String httpsUrl() {
		return "https://localhost:" + https.getAddress().getPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** A proxy: a CONNECT request is tunnelled to the HTTPS port, any other goes on to the HTTP port. */
	public int proxyPort() {
		return proxy.getLocalPort();
	}

	private void proxy() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				threads.execute(() -> relay(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void relay(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			boolean connect = head.toString().startsWith("CONNECT ");
			// Whatever host or port the request names, a CONNECT is tunnelled to this server's own
			// HTTPS port and any other request is forwarded, with its head unchanged, to its own
			// HTTP port; a real proxy instead opens a connection to the host the request names.
			try (Socket to = new Socket("127.0.0.1", (connect ? https : http).getAddress().getPort())) {
				(connect ? c : to).getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
						: head.toString()).getBytes(StandardCharsets.ISO_8859_1));
				threads.execute(() -> {
					try {
						in.transferTo(to.getOutputStream());
						to.shutdownOutput();
					} catch (IOException e) {
						// either side closed
					}
				});
				to.getInputStream().transferTo(c.getOutputStream());
			}
		} catch (IOException e) {
			// either side closed
		}
	}

	/** A trust store holding only this server's certificate. */
	public KeyStore trustStore() throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		Certificate cert = keyStore().getCertificate("localhost");
		trust.setCertificateEntry("stand-in", cert);
		return trust;
	}

	/** Requests received so far, oldest first. */
	public List<Request> requests() {
		synchronized (log) {
			return new ArrayList<Request>(log);
		}
	}

	/** Requests whose path starts with the prefix. */
	public List<Request> requests(String pathPrefix) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests()) {
			if (r.path.startsWith(pathPrefix)) {
				found.add(r);
			}
		}
		return found;
	}

	/** Replaces {http} and {https} in data text with this server's base URLs. */
	String expand(String text) {
		return text.replace("{http}", httpUrl()).replace("{https}", httpsUrl());
	}

	String read(File file) throws IOException {
		return expand(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Request request = new Request(this, exchange, exchange instanceof com.sun.net.httpserver.HttpsExchange);
		log.add(request);
		try {
			Route route = null;
			for (Map.Entry<String, Route> e : routes.entrySet()) {
				String key = e.getKey();
				String target = key.startsWith("/") ? request.path : request.host + request.path;
				if (target.startsWith(key)) {
					route = e.getValue();
					break;
				}
			}
			if (route == null) {
				request.status(404);
			} else {
				route.answer(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.status(500);
		} finally {
			exchange.close();
		}
	}

	/** The server's key pair, made once per process with the JDK's keytool in a temporary store. */
	static synchronized KeyStore keyStore() throws Exception {
		if (keyStore == null) {
			File file = File.createTempFile("stand-in", ".p12");
			file.delete();
			file.deleteOnExit();
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-ext",
					"SAN=dns:localhost,dns:dev.virtualearth.net,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
					.redirectErrorStream(true).start();
			byte[] out = p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(file.toPath())) {
				ks.load(in, STORE_PASSWORD);
			}
			keyStore = ks;
		}
		return keyStore;
	}
}
