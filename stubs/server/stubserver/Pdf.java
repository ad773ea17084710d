// Stand-in for the app's health server: writes the small PDF files it serves (gene course
// documents, users' gene reports). Chinese text uses the standard CJK font STSong-Light.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {
	/** A one-page A4 PDF: the title in large type, then each line below it. */
	static byte[] make(String title, List<String> lines) {
		StringBuilder content = new StringBuilder("BT /F1 22 Tf 60 770 Td ").append(hex(title)).append(" Tj ET\n");
		int y = 730;
		for (String l : lines) {
			content.append("BT /F1 13 Tf 60 ").append(y).append(" Td ").append(hex(l)).append(" Tj ET\n");
			y -= 24;
		}
		byte[] stream = content.toString().getBytes(StandardCharsets.US_ASCII);
		List<String> objs = new ArrayList<>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 6 0 R >>");
		objs.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [5 0 R] >>");
		objs.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>");
		objs.add("<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.US_ASCII) + "endstream");
		objs.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder();
		write(out, "%PDF-1.4\n");
		xref.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			write(out, (i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n");
		}
		int start = out.size();
		write(out, xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return out.toByteArray();
	}

	/** Text as a UCS-2 hex string for the UniGB-UCS2-H encoding. */
	private static String hex(String s) {
		StringBuilder sb = new StringBuilder("<");
		for (char c : s.toCharArray())
			sb.append(String.format("%04X", (int) c));
		return sb.append('>').toString();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		out.write(b, 0, b.length);
	}
}
