/*
 * Part of the stand-in for the servers (see StandInServer): the images that popup media show from
 * their URLs, /media/{width}x{height}/{name}: a PNG of the size asked, in a colour taken from the
 * name; any other path is not found.
 */
package server;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MediaImages implements StandInServer.Route {

	static final String PREFIX = "/media/";
	private static final Pattern PATH = Pattern.compile("/media/(\\d{1,4})x(\\d{1,4})/(.+)");

	@Override
	public void answer(Request request) throws IOException {
		Matcher m = PATH.matcher(request.path);
		if (!m.matches() || Integer.parseInt(m.group(1)) == 0 || Integer.parseInt(m.group(2)) == 0) {
			request.status(404);
			return;
		}
		request.bytes("image/png", Png.named(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3)));
	}
}
