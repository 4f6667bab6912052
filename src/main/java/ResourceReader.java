/*
 * Reads a whole resource into a StringBuffer one byte at a time, decoding each byte on its own as
 * a String.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
	public final StringBuffer readResource(String path) {
		StringBuffer content = new StringBuffer();

		try {
			InputStream in = this.getClass().getResourceAsStream(path);
			byte[] buffer = new byte[1];

			// An IOException stops the reading and returns whatever was gathered so far.
			while (in.read(buffer) != -1) {
				content.append(new String(buffer));
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();
		return content;
	}
}
