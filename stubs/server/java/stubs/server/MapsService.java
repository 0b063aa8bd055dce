/*
 * Stands in for the maps web services of maps.googleapis.com. /maps/api/directions/xml computes a route from
 * origin to destination ("lat,lng", exponent form allowed): first along the origin's meridian to the
 * destination's latitude, then along that parallel, one step per leg, with haversine distances, encoded
 * polylines of the points used and the reply elements DirectionActivity reads. /maps/api/staticmap draws a
 * PNG of the requested size: a plain grid, the markers' points placed by Web Mercator projection around
 * center at zoom (a marker at the centre when it names the centre).
 */
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Nothing is geocoded. Origin, destination, center and markers count only as "lat,lng", so a place
 * name gives NOT_FOUND for directions where the public service would look it up, and the summary
 * and addresses in a reply are the coordinates rounded to five decimals. Routes ignore roads, and
 * each reply has one route with one leg.
 */
final class MapsService {
	static final double EARTH = 6371009;

	static WebServer.Reply handle(String path, Map<String, String> p) throws IOException {
		if (path.equals("/maps/api/directions/xml")) {
			return directions(p);
		}
		return path.equals("/maps/api/staticmap") ? staticMap(p) : null;
	}

	static WebServer.Reply directions(Map<String, String> p) {
		double[] o = point(p.get("origin")), d = point(p.get("destination"));
		if (o == null || d == null) {
			String status = p.get("origin") == null || p.get("destination") == null ? "INVALID_REQUEST" : "NOT_FOUND";
			return xml("<DirectionsResponse>\n <status>" + status + "</status>\n</DirectionsResponse>\n");
		}
		List<double[]> corners = new ArrayList<>();
		corners.add(o);
		if (o[0] != d[0] && o[1] != d[1]) {
			corners.add(new double[] { d[0], o[1] });
		}
		corners.add(d);
		StringBuilder steps = new StringBuilder();
		List<double[]> all = new ArrayList<>();
		double meters = 0;
		String heading = null;
		for (int i = 0; i + 1 < corners.size(); i++) {
			double[] a = corners.get(i), b = corners.get(i + 1);
			List<double[]> line = new ArrayList<>();
			for (int k = 0; k <= 4; k++) {
				line.add(new double[] { a[0] + (b[0] - a[0]) * k / 4, a[1] + (b[1] - a[1]) * k / 4 });
			}
			all.addAll(i == 0 ? line : line.subList(1, line.size()));
			double m = 0;
			for (int k = 1; k < line.size(); k++) {
				m += haversine(line.get(k - 1), line.get(k));
			}
			meters += m;
			String dir = b[0] > a[0] ? "north" : b[0] < a[0] ? "south" : b[1] >= a[1] ? "east" : "west";
			String text = heading == null ? "Head <b>" + dir + "</b>"
					: "Turn <b>" + (heading.equals("north") == dir.equals("east") ? "right" : "left") + "</b>";
			heading = dir;
			steps.append("   <step>\n    <travel_mode>DRIVING</travel_mode>\n").append(location("start_location", a))
					.append(location("end_location", b)).append("    <polyline><points>").append(encode(line))
					.append("</points></polyline>\n").append(measure(m)).append("    <html_instructions>")
					.append(Main.esc(text + " toward <b>" + address(b) + "</b>")).append("</html_instructions>\n   </step>\n");
		}
		return xml("<DirectionsResponse>\n <status>OK</status>\n <route>\n  <summary>" + address(o) + " to " + address(d)
				+ "</summary>\n  <leg>\n" + steps + measure(meters) + location("start_location", o)
				+ location("end_location", d) + "   <start_address>" + address(o) + "</start_address>\n   <end_address>"
				+ address(d) + "</end_address>\n  </leg>\n  <overview_polyline><points>" + encode(all)
				+ "</points></overview_polyline>\n </route>\n</DirectionsResponse>\n");
	}

	static WebServer.Reply staticMap(Map<String, String> p) throws IOException {
		String[] size = p.getOrDefault("size", "").split("x");
		double[] center = point(p.get("center"));
		int w, h, zoom;
		try {
			w = Integer.parseInt(size[0]);
			h = Integer.parseInt(size[1]);
			zoom = Integer.parseInt(p.getOrDefault("zoom", "15"));
		} catch (RuntimeException e) {
			w = h = zoom = 0;
		}
		// Unlike the public Static Maps service, which can frame the markers itself, this refuses
		// a request without a valid center with a 400 plain-text reply, and it does the same for a
		// missing or bad size.
		if (w < 1 || h < 1 || w > 2048 || h > 2048 || center == null) {
			return WebServer.Reply.of(400, "text/plain", "center and size=WxH are needed");
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xf2efe9));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xcfcac0));
		for (int x = (w / 2) % 32; x < w; x += 32) {
			g.drawLine(x, 0, x, h);
		}
		for (int y = (h / 2) % 32; y < h; y += 32) {
			g.drawLine(0, y, w, y);
		}
		Color color = Color.RED;
		double scale = 256 * Math.pow(2, zoom);
		// Of the marker styles only color: takes effect, and it stays for the rest of the list.
		// Size:, label: and icon: parts and addresses are skipped.
		for (String part : p.getOrDefault("markers", "").split("\\|")) {
			double[] at = point(part);
			if (part.startsWith("color:")) {
				color = color(part.substring(6));
			} else if (at != null) {
				int x = (int) Math.round(w / 2.0 + (mercator(at)[0] - mercator(center)[0]) * scale);
				int y = (int) Math.round(h / 2.0 + (mercator(at)[1] - mercator(center)[1]) * scale);
				g.setColor(color);
				g.fillOval(x - 9, y - 30, 18, 18);
				g.setStroke(new BasicStroke(3));
				g.drawLine(x, y - 14, x, y);
				g.setColor(Color.WHITE);
				g.fillOval(x - 3, y - 24, 6, 6);
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return new WebServer.Reply(200, "image/png", png.toByteArray(), null);
	}

	static double[] point(String s) {
		String[] a = s == null ? new String[0] : s.split(",");
		try {
			double lat = Double.parseDouble(a[0].trim()), lng = Double.parseDouble(a[1].trim());
			return a.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Fractions of the world map: x from the longitude, y from the latitude (Web Mercator). */
	static double[] mercator(double[] p) {
		double sin = Math.sin(Math.toRadians(p[0]));
		return new double[] { (p[1] + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) };
	}

	static Color color(String name) {
		String[] names = { "black", "brown", "green", "purple", "yellow", "blue", "gray", "orange", "red", "white" };
		int[] rgb = { 0x000000, 0x8b4513, 0x00a000, 0x800080, 0xffd700, 0x2060ff, 0x808080, 0xff8c00, 0xff0000, 0xffffff };
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return new Color(rgb[i]);
			}
		}
		return name.startsWith("0x") ? new Color(Integer.parseInt(name.substring(2, Math.min(8, name.length())), 16)) : Color.RED;
	}

	static double haversine(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Google's encoded polyline: deltas of 1e-5 degrees, zigzag-signed, in 5-bit groups plus 63. */
	static String encode(List<double[]> points) {
		StringBuilder sb = new StringBuilder();
		long lat = 0, lng = 0;
		for (double[] p : points) {
			long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
			for (long v : new long[] { la - lat, ln - lng }) {
				v = v < 0 ? ~(v << 1) : v << 1;
				for (; v >= 0x20; v >>= 5) {
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
				}
				sb.append((char) (v + 63));
			}
			lat = la;
			lng = ln;
		}
		return sb.toString();
	}

	static String measure(double m) {
		// Duration assumes a steady 40 km/h rather than road data: 1000 m gives 90 s, shown as "2
		// mins".
		long s = Math.round(m / (40 / 3.6));
		return "    <duration><value>" + s + "</value><text>" + Math.max(1, Math.round(s / 60.0)) + " mins</text></duration>\n"
				+ "    <distance><value>" + Math.round(m) + "</value><text>"
				+ (m < 1000 ? Math.round(m) + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000)) + "</text></distance>\n";
	}

	static String location(String name, double[] p) {
		return String.format(Locale.ROOT, "    <%s><lat>%.7f</lat><lng>%.7f</lng></%s>\n", name, p[0], p[1], name);
	}

	static String address(double[] p) {
		return String.format(Locale.ROOT, "%.5f, %.5f", p[0], p[1]);
	}

	static WebServer.Reply xml(String body) {
		return WebServer.Reply.of(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
	}
}
