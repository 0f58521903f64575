/*
 * Part of the stand-in for the servers (see StandInServer): writes the images it serves (thumbnails,
 * tiles, map images, legends and media) as PNG files of one colour and the size asked.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {

	private Png() {
	}

	/** A width x height RGBA image filled with one ARGB colour. */
	public static byte[] solid(int width, int height, int argb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + width * 4];
				for (int x = 0; x < width; x++) {
					row[1 + x * 4] = (byte) (argb >> 16);
					row[2 + x * 4] = (byte) (argb >> 8);
					row[3 + x * 4] = (byte) argb;
					row[4 + x * 4] = (byte) (argb >>> 24);
				}
				for (int y = 0; y < height; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 6, 0, 0, 0 });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An image of the size in an opaque colour taken from the name, so different names give different bytes. */
	static byte[] named(int width, int height, String name) {
		return solid(width, height, 0xff000000 | name.hashCode());
	}

	/** A small image whose colour is taken from the name. */
	public static byte[] forName(String name) {
		return named(4, 4, name);
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
