/*
 * Part of the stand-in for the servers (see StandInServer): one request as the stand-in received
 * it (method, host, path, query and form parameters, headers, whether the request line carried an
 * absolute URI as sent to a proxy), and the replies a route sends.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;

public final class Request {

	static final ObjectMapper MAPPER = new ObjectMapper();

	public final StandInServer server;
	public final String method;
	public final boolean secure;
	/** True when the request line held an absolute URI, as a client sends it to a proxy. */
	public final boolean absolute;
	public final String host;
	public final String path;
	/** Query parameters, then form parameters of a POST body. */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	private final HttpExchange exchange;
	private boolean sent;

	Request(StandInServer server, HttpExchange exchange, boolean secure) throws IOException {
		this.server = server;
		this.exchange = exchange;
		this.secure = secure;
		this.method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		this.absolute = uri.isAbsolute();
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		this.host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
		this.path = uri.getRawPath() == null ? "/" : URLDecoder.decode(uri.getRawPath().replace("+", "%2B"), "UTF-8");
		parse(uri.getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(method) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private void parse(String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** Sends JSON the way the services do: text/plain, HTTP 200, gzipped when the client asks. */
	public void json(JsonNode node) throws IOException {
		send(200, "text/plain;charset=utf-8", node.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the services' error shape: {"error":{"code":..,"message":..,"details":[..]}} with HTTP 200. */
	public void error(int code, String message, String... details) throws IOException {
		ObjectNode error = MAPPER.createObjectNode();
		error.put("code", code);
		error.put("message", message);
		ArrayNode list = error.putArray("details");
		for (String d : details) {
			list.add(d);
		}
		ObjectNode body = MAPPER.createObjectNode();
		body.put("error", error);
		json(body);
	}

	/** Sets a header of the reply, such as an ETag; call before the body is sent. */
	public void responseHeader(String name, String value) {
		exchange.getResponseHeaders().set(name, value);
	}

	public void bytes(String contentType, byte[] body) throws IOException {
		send(200, contentType, body);
	}

	public void status(int code) throws IOException {
		send(code, "text/html", ("<html><body>" + code + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	public void send(int code, String contentType, byte[] body) throws IOException {
		if (sent) {
			return;
		}
		sent = true;
		String encoding = header("Accept-Encoding");
		if (encoding != null && encoding.contains("gzip") && contentType.startsWith("text")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public String toString() {
		return method + " " + (absolute ? (secure ? "https://" : "http://") + host : "") + path + " " + params;
	}
}
