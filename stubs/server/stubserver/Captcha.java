// Stand-in for the app's health server: draws the register screen's image captcha (a PNG, with
// java.awt in headless mode).
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Captcha {
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	static String code(Random random) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++)
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		return sb.toString();
	}

	static byte[] png(String code, Random random) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xF2F5F7));
		g.fillRect(0, 0, 120, 44);
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(random.nextInt(0xA0A0A0)));
			g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(random.nextInt(0x707070)));
			double angle = (random.nextDouble() - 0.5) * 0.5;
			int x = 10 + i * 27, y = 33;
			g.rotate(angle, x, y);
			g.drawString(String.valueOf(code.charAt(i)), x, y);
			g.rotate(-angle, x, y);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
