/*
 * Part of the stand-in for the servers (see StandInServer): a portal's sharing endpoints, answered
 * from the data files in data/portal (self.json, users.json, groups.json, items.json and item data
 * in data/<id>.json) and from the request: version, portals/self, item, group and user searches with
 * query terms, paging and sort order, group membership, user content and folders, items and item
 * data, thumbnails, and generateToken, which checks user name and password and issues tokens with
 * an expiry that protected resources then require (errors in the services' {"error":{...}} shape).
 * A portal older than 1.6.2 (legacy) answers on /sharing only, with /accounts/self, accountid,
 * account_ roles and the access value "organization".
 */
package server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public final class PortalSite implements StandInServer.Route {

	/** A token issued by generateToken; serverUrl is set for a federated server's token. */
	static final class Session {
		final String username;
		volatile long expires;
		final String serverUrl;

		Session(String username, long expires, String serverUrl) {
			this.username = username;
			this.expires = expires;
			this.serverUrl = serverUrl;
		}
	}

	/** Thrown once a refusal has been sent. */
	private static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private static final Pattern CLAUSE = Pattern
			.compile("([+-]?)(\\w+):\\s*(?:\"([^\"]*)\"|\\[([^\\]]*)\\]|(\\S+))|\"([^\"]*)\"|(\\S+)");

	private final StandInServer server;
	private final File dir;
	/** Null: the version comes from self.json's currentVersion. */
	private final String version;
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final long tokenLifetimeMillis = 60 * 60 * 1000L;

	PortalSite(StandInServer server, File dir, String version) {
		this.server = server;
		this.dir = dir;
		this.version = version;
	}

	/** Makes every token issued so far expired, as if its time had run out. */
	public void expireTokens() {
		for (Session s : sessions.values()) {
			s.expires = System.currentTimeMillis() - 1;
		}
	}

	/** The user a valid token was issued to, or null. */
	public String userOfToken(String token) {
		Session s = token == null ? null : sessions.get(token);
		return s == null || s.expires < System.currentTimeMillis() ? null : s.username;
	}

	private boolean legacy() throws IOException {
		String v = version();
		String[] parts = v.split("\\.");
		int major = Integer.parseInt(parts[0]), minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		int micro = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
		return major * 10000 + minor * 100 + micro < 10602;
	}

	private String version() throws IOException {
		return version != null ? version : load("self.json").path("currentVersion").getTextValue();
	}

	private JsonNode load(String name) throws IOException {
		return Request.MAPPER.readTree(server.read(new File(dir, name)));
	}

	@Override
	public void answer(Request request) throws IOException {
		String prefix = request.path.startsWith("/legacy") ? "/legacy/sharing" : "/sharing";
		String sub = request.path.substring(prefix.length());
		boolean rest = sub.startsWith("/rest");
		if (rest == legacy()) {
			request.status(404);
			return;
		}
		if (rest) {
			sub = sub.substring(5);
		}
		if (sub.endsWith("/") && sub.length() > 1) {
			sub = sub.substring(0, sub.length() - 1);
		}
		try {
			answer(request, sub, sub.isEmpty() ? new String[0] : sub.substring(1).split("/", 5));
		} catch (Refused done) {
			// the refusal has been sent
		}
	}

	private void answer(Request request, String sub, String[] p) throws IOException, Refused {
		String self = legacy() ? "accounts" : "portals";
		ObjectNode reply = Request.MAPPER.createObjectNode();
		if (p.length == 0) {
			reply.put("currentVersion", version());
			request.json(reply);
		} else if (sub.equals("/generateToken")) {
			generateToken(request);
		} else if (p[0].equals(self) && p.length >= 2 && p[1].equals("self")) {
			session(request);
			JsonNode info = load("self.json");
			if (p.length == 2) {
				request.json(output(info));
			} else if (p.length == 4 && p[2].equals("resources")) {
				thumbnail(request, info.path("thumbnail").getTextValue(), p[3]);
			} else {
				request.status(404);
			}
		} else if (p[0].equals("info") && p.length == 2) {
			thumbnail(request, load("self.json").path("portalThumbnail").getTextValue(), p[1]);
		} else if (sub.equals("/search")) {
			Session s = session(request);
			search(request, visible(s, (ArrayNode) load("items.json"), "item"), "item");
		} else if (sub.equals("/community/groups")) {
			Session s = session(request);
			search(request, visible(s, (ArrayNode) load("groups.json"), "group"), "group");
		} else if (sub.equals("/community/users")) {
			Session s = session(request);
			search(request, visible(s, (ArrayNode) load("users.json"), "user"), "user");
		} else if (p[0].equals("community") && p.length >= 3 && p[1].equals("groups")) {
			JsonNode group = require(request, find(load("groups.json"), "id", p[2]), "group");
			if (p.length == 4 && p[3].equals("users")) {
				reply.put("owner", group.path("owner").getTextValue());
				reply.put("admins", group.path("_admins"));
				reply.put("users", group.path("_users"));
				request.json(reply);
			} else if (p.length == 5 && p[3].equals("info")) {
				thumbnail(request, group.path("thumbnail").getTextValue(), p[4]);
			} else {
				request.status(404);
			}
		} else if (p[0].equals("community") && p.length >= 3 && p[1].equals("users")) {
			JsonNode user = require(request, find(load("users.json"), "username", p[2]), "user");
			if (p.length == 5 && p[3].equals("info")) {
				thumbnail(request, user.path("thumbnail").getTextValue(), p[4]);
			} else {
				request.json(userJson(session(request), user));
			}
		} else if (p[0].equals("content") && p.length >= 3 && p[1].equals("users")) {
			userContent(request, p);
		} else if (p[0].equals("content") && p.length >= 3 && p[1].equals("items")) {
			JsonNode item = require(request, find(load("items.json"), "id", p[2]), "item");
			if (p.length == 3) {
				request.json(output(item));
			} else if (p.length == 4 && p[3].equals("data")) {
				File data = new File(dir, "data/" + p[2] + ".json");
				if (data.isFile()) {
					request.json(Request.MAPPER.readTree(server.read(data)));
				} else {
					request.bytes("text/plain;charset=utf-8", new byte[0]);
				}
			} else if (p.length == 5 && p[3].equals("info")) {
				thumbnail(request, item.path("thumbnail").getTextValue(), p[4]);
			} else {
				request.status(404);
			}
		} else {
			request.status(404);
		}
	}

	private void generateToken(Request request) throws IOException {
		if (!request.secure) {
			request.error(403, "SSL Required", "Token requests must use HTTPS.");
			return;
		}
		long lifetime = request.param("expiration") != null ? Long.parseLong(request.param("expiration")) * 60000L
				: tokenLifetimeMillis;
		String username = request.param("username");
		String serverUrl = null;
		if (username == null && request.param("token") != null && request.param("serverUrl") != null) {
			Session portalSession = sessions.get(request.param("token"));
			if (portalSession == null || portalSession.serverUrl != null
					|| portalSession.expires < System.currentTimeMillis()) {
				request.error(498, "Invalid token.", "The portal token is not valid.");
				return;
			}
			username = portalSession.username;
			serverUrl = request.param("serverUrl");
		} else {
			JsonNode user = find(load("users.json"), "username", username);
			if (user == null || !user.path("_password").getTextValue().equals(request.param("password"))) {
				request.error(400, "Unable to generate token.", "Invalid username or password.");
				return;
			}
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		long expires = System.currentTimeMillis() + lifetime;
		sessions.put(token, new Session(username, expires, serverUrl));
		ObjectNode reply = Request.MAPPER.createObjectNode();
		reply.put("token", token);
		reply.put("expires", expires);
		reply.put("ssl", false);
		request.json(reply);
	}

	/** The session of the request's token; refuses an unknown, expired or server-only token. */
	private Session session(Request request) throws IOException, Refused {
		String token = request.param("token");
		if (token == null) {
			return null;
		}
		Session s = sessions.get(token);
		if (s == null || s.serverUrl != null || s.expires < System.currentTimeMillis()) {
			request.error(498, "Invalid token.");
			throw new Refused();
		}
		return s;
	}

	/** Refuses a missing entity (400), or one the caller may not see: 499 without a token, else 403. */
	private JsonNode require(Request request, JsonNode entity, String kind) throws IOException, Refused {
		Session s = session(request);
		if (entity == null) {
			request.error(400, "The " + kind + " does not exist or is inaccessible.");
			throw new Refused();
		}
		if (!canSee(s, entity, kind)) {
			if (s == null) {
				request.error(499, "Token Required");
			} else {
				request.error(403, "You do not have permissions to access this resource or perform this operation.");
			}
			throw new Refused();
		}
		return entity;
	}

	private boolean canSee(Session s, JsonNode entity, String kind) throws IOException {
		String access = entity.path("access").getTextValue();
		if ("public".equals(access)) {
			return true;
		}
		if (s == null) {
			return false;
		}
		JsonNode me = find(load("users.json"), "username", s.username);
		String owner = kind.equals("user") ? entity.path("username").getTextValue() : entity.path("owner").getTextValue();
		if (s.username.equals(owner)) {
			return true;
		}
		if ("org".equals(access) && me.path("orgId").equals(orgOf(owner))) {
			return true;
		}
		if (kind.equals("group")) {
			return contains(entity.path("_users"), s.username);
		}
		if (kind.equals("item") && "shared".equals(access)) {
			for (JsonNode g : load("groups.json")) {
				if (contains(entity.path("_groups"), g.path("id").getTextValue()) && contains(g.path("_users"), s.username)) {
					return true;
				}
			}
		}
		return false;
	}

	private JsonNode orgOf(String username) throws IOException {
		JsonNode user = find(load("users.json"), "username", username);
		return user == null ? null : user.path("orgId");
	}

	private List<JsonNode> visible(Session s, ArrayNode all, String kind) throws IOException {
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode e : all) {
			if (canSee(s, e, kind)) {
				found.add(e);
			}
		}
		return found;
	}

	/** Filters by the q terms, sorts by sortField and sortOrder, and returns the page start/num asks. */
	private void search(Request request, List<JsonNode> candidates, final String kind) throws IOException {
		List<JsonNode> hits = new ArrayList<JsonNode>();
		for (JsonNode e : candidates) {
			if (matches(e, request.param("q"), kind)) {
				hits.add(e);
			}
		}
		final String sortField = request.param("sortField");
		if (sortField != null) {
			Collections.sort(hits, (a, b) -> {
				JsonNode x = a.path(sortField), y = b.path(sortField);
				return x.isNumber() && y.isNumber() ? Double.compare(x.getDoubleValue(), y.getDoubleValue())
						: x.asText().compareToIgnoreCase(y.asText());
			});
			if ("desc".equalsIgnoreCase(request.param("sortOrder"))) {
				Collections.reverse(hits);
			}
		}
		int start = request.param("start") == null ? 1 : Integer.parseInt(request.param("start"));
		// No upper bound is put on num in this stub, so one page can hold every hit, whereas the
		// portal's search caps num at 100.
		int num = request.param("num") == null ? 10 : Integer.parseInt(request.param("num"));
		ObjectNode reply = Request.MAPPER.createObjectNode();
		reply.put("query", request.param("q"));
		reply.put("total", hits.size());
		reply.put("start", start);
		reply.put("num", num);
		reply.put("nextStart", start + num <= hits.size() ? start + num : -1);
		ArrayNode results = reply.putArray("results");
		Session s = sessionQuietly(request);
		for (int i = start - 1; i < Math.min(hits.size(), start - 1 + num); i++) {
			results.add(kind.equals("user") ? userJson(s, hits.get(i)) : output(hits.get(i)));
		}
		request.json(reply);
	}

	private Session sessionQuietly(Request request) {
		Session s = request.param("token") == null ? null : sessions.get(request.param("token"));
		return s == null || s.expires < System.currentTimeMillis() ? null : s;
	}

	private boolean matches(JsonNode e, String q, String kind) throws IOException {
		if (q == null) {
			return true;
		}
		Matcher m = CLAUSE.matcher(q);
		while (m.find()) {
			boolean result;
			String sign = m.group(1);
			if (m.group(2) != null) {
				String value = m.group(3) != null ? m.group(3) : m.group(5);
				result = field(e, m.group(2), value, m.group(4), kind);
			} else {
				String word = m.group(6) != null ? m.group(6) : m.group(7);
				// Every clause must hold and AND and OR are only skipped here, so "roads OR
				// rivers" needs both words, unlike the portal's query syntax, where OR matches
				// either side.
				if (word.equals("AND") || word.equals("OR")) {
					continue;
				}
				// A free word matches here as a lowercase substring of the joined fields, so "map"
				// also finds "maple", unlike the portal's full-text search, which matches whole
				// terms.
				result = text(e).contains(word.toLowerCase());
			}
			if ("-".equals(sign) ? result : !result) {
				return false;
			}
		}
		return true;
	}

	private boolean field(JsonNode e, String name, String value, String range, String kind) throws IOException {
		if (range != null) {
			String[] bounds = range.trim().split("\\s+TO\\s+");
			String field = name.equals("uploaded") ? "created" : name;
			long v = e.path(field).getLongValue();
			return v >= Long.parseLong(bounds[0].trim()) && v <= Long.parseLong(bounds[1].trim());
		}
		if (name.equals("group")) {
			return kind.equals("item") ? contains(e.path("_groups"), value) : value.equals(e.path("id").getTextValue());
		}
		if (name.equals("orgid") || name.equals("accountid")) {
			String owner = kind.equals("user") ? e.path("username").getTextValue() : e.path("owner").getTextValue();
			JsonNode org = orgOf(owner);
			return org != null && value.equals(org.getTextValue());
		}
		JsonNode field = e.path(name);
		if (field.isArray()) {
			for (JsonNode one : field) {
				if (one.asText().equalsIgnoreCase(value)) {
					return true;
				}
			}
			return false;
		}
		return name.equals("title") || name.equals("fullName") ? field.asText().toLowerCase().contains(value.toLowerCase())
				: field.asText().equalsIgnoreCase(value);
	}

	private static String text(JsonNode e) {
		StringBuilder sb = new StringBuilder();
		for (String f : new String[] { "title", "name", "snippet", "description", "tags", "username", "fullName" }) {
			sb.append(' ').append(e.path(f).isArray() ? e.path(f).toString() : e.path(f).asText());
		}
		return sb.toString().toLowerCase();
	}

	private void userContent(Request request, String[] p) throws IOException, Refused {
		Session s = session(request);
		JsonNode user = find(load("users.json"), "username", p[2]);
		if (user == null) {
			request.error(400, "User not found");
			return;
		}
		if (s == null) {
			request.error(499, "Token Required");
			return;
		}
		JsonNode me = find(load("users.json"), "username", s.username);
		if (!s.username.equals(p[2])
				&& !("org_admin".equals(me.path("role").getTextValue()) && me.path("orgId").equals(user.path("orgId")))) {
			request.error(403, "You do not have permissions to access this resource or perform this operation.");
			return;
		}
		String folder = p.length > 3 ? p[3] : null;
		JsonNode current = folder == null ? null : find(user.path("_folders"), "id", folder);
		if (folder != null && current == null) {
			request.error(400, "Folder not found", folder);
			return;
		}
		ObjectNode reply = Request.MAPPER.createObjectNode();
		reply.put("username", p[2]);
		reply.put("currentFolder", current == null ? null : folderJson(p[2], current));
		ArrayNode items = reply.putArray("items");
		for (JsonNode item : load("items.json")) {
			if (p[2].equals(item.path("owner").getTextValue())
					&& (folder == null ? item.path("_folder").isMissingNode() : folder.equals(item.path("_folder").getTextValue()))) {
				items.add(output(item));
			}
		}
		ArrayNode folders = reply.putArray("folders");
		if (folder == null) {
			for (JsonNode f : user.path("_folders")) {
				folders.add(folderJson(p[2], f));
			}
		}
		request.json(reply);
	}

	private static ObjectNode folderJson(String username, JsonNode folder) {
		ObjectNode f = ((ObjectNode) folder).objectNode();
		f.put("username", username);
		f.putAll((ObjectNode) folder);
		return f;
	}

	/** A user's JSON: the full record for the user or an administrator of the same organization. */
	private JsonNode userJson(Session s, JsonNode user) throws IOException {
		ObjectNode out = output(user);
		JsonNode me = s == null ? null : find(load("users.json"), "username", s.username);
		boolean full = me != null && (me == user || me.path("username").equals(user.path("username"))
				|| ("org_admin".equals(me.path("role").getTextValue()) && me.path("orgId").equals(user.path("orgId"))));
		if (!full) {
			out.remove("email");
			out.remove("role");
			return out;
		}
		ArrayNode groups = out.putArray("groups");
		for (JsonNode g : load("groups.json")) {
			if (contains(g.path("_users"), user.path("username").getTextValue())) {
				groups.add(output(g));
			}
		}
		return out;
	}

	private void thumbnail(Request request, String name, String asked) throws IOException {
		if (name == null || !name.equals(asked)) {
			request.status(404);
		} else {
			request.bytes("image/png", Png.forName(name));
		}
	}

	/** The entity as the portal shows it: internal "_" members dropped, legacy names when older. */
	private ObjectNode output(JsonNode entity) throws IOException {
		ObjectNode out = ((ObjectNode) entity).objectNode();
		boolean old = legacy();
		for (Iterator<Map.Entry<String, JsonNode>> it = entity.getFields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			String key = e.getKey();
			if (key.startsWith("_")) {
				continue;
			}
			if (old && key.equals("orgId")) {
				key = "accountid";
			}
			JsonNode value = e.getValue();
			if (old && key.equals("access") && "org".equals(value.getTextValue())) {
				value = out.textNode("organization");
			} else if (old && key.equals("role")) {
				value = out.textNode(value.getTextValue().replace("org_", "account_"));
			}
			out.put(key, value);
		}
		return out;
	}

	private static JsonNode find(JsonNode list, String key, String value) {
		for (JsonNode e : list) {
			if (value != null && value.equals(e.path(key).getTextValue())) {
				return e;
			}
		}
		return null;
	}

	private static boolean contains(JsonNode list, String value) {
		for (JsonNode e : list) {
			if (e.asText().equals(value)) {
				return true;
			}
		}
		return false;
	}
}
