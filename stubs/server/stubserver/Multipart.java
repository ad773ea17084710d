// Stand-in for the app's health server: reads the multipart/form-data body of an upload
// (/imageuploads), as the app's UploadFile sends it.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

	/** The first part carrying a file: {file name, content type, start, end} (byte offsets in body), or null. */
	static String[] firstFile(byte[] body, String contentType) {
		Matcher b = BOUNDARY.matcher(contentType);
		if (!contentType.toLowerCase().startsWith("multipart/") || !b.find())
			return null;
		String delim = "--" + b.group(1);
		// ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int at = text.indexOf(delim);
		while (at >= 0) {
			int headStart = at + delim.length();
			if (text.startsWith("--", headStart))
				return null;
			int headEnd = text.indexOf("\r\n\r\n", headStart);
			if (headEnd < 0)
				return null;
			int next = text.indexOf("\r\n" + delim, headEnd + 4);
			if (next < 0)
				return null;
			String head = text.substring(headStart, headEnd);
			Matcher f = FILENAME.matcher(head);
			if (f.find()) {
				Matcher t = TYPE.matcher(head);
				String name = new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				String type = t.find() && !t.group(1).trim().equals("application/octet-stream") ? t.group(1).trim() : guess(name);
				return new String[] { name, type, String.valueOf(headEnd + 4), String.valueOf(next) };
			}
			at = next + 2;
		}
		return null;
	}

	private static String guess(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		return "application/octet-stream";
	}
}
