/*
 * Stand-in for the wallpaper server (gallery.jsp and scheckwal.jsp), on the JDK alone.
 * It answers by path whatever the host, so the MIDlet reaches it through the
 * http.proxyHost/http.proxyPort settings. A billing stand-in: it never grants
 * credits, a priced wallpaper always answers that credits are needed.
 * Run: java WallpaperServer <port>
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WallpaperServer {
	public static final int NO_ACCOUNT = 401;
	/** The catalogue: id, name, price in credits */
	public static final String[][] WALLPAPERS = {
		{"w101", "Blue Lagoon", "0"},
		{"w102", "Desert Dunes", "3"},
		{"w103", "Green Hills", "0"},
		{"w104", "Night City", "5"},
	};
	public static final int[] COLORS = {0x1E64C8, 0xD2A050, 0x3CA03C, 0x282850};

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", WallpaperServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("wallpaper server stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		if (path.endsWith("/gallery.jsp")) {
			reply = gallery(form);
		} else if (path.endsWith("/scheckwal.jsp")) {
			reply = check(form).getBytes("UTF-8");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) body.write(b);
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static boolean hasAccount(Map<String, String> form) {
		String account = form.get("waid");
		return account != null && account.length() > 0 && !account.equals("null");
	}

	/** The binary reply that HttpFetcher reads */
	static byte[] gallery(Map<String, String> form) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (!hasAccount(form)) {
			out.writeInt(-1);
			out.writeInt(NO_ACCOUNT);
			return bytes.toByteArray();
		}
		int width = Integer.parseInt(form.get("sw"));
		int height = Integer.parseInt(form.get("sh"));
		int i = Math.floorMod(Integer.parseInt(form.get("i")), WALLPAPERS.length);
		byte[] png = preview(i, width, height);
		out.writeInt(0);
		out.writeInt(0);
		out.writeBoolean(true);
		out.writeInt(WALLPAPERS.length);
		out.writeInt(png.length);
		out.write(png);
		for (String[] wallpaper : WALLPAPERS) {
			out.writeUTF(wallpaper[0]);
			out.writeUTF(wallpaper[1]);
		}
		out.writeInt(0);
		out.writeUTF(contentUrl(WALLPAPERS[i][0], width, height));
		out.writeUTF("http://download.example/freewallpaper.jsp?sw=" + width + "&sh=" + height);
		return bytes.toByteArray();
	}

	/** A PNG of wallpaper i drawn to fit width x height: its colour and its name */
	static byte[] preview(int i, int width, int height) throws IOException {
		int size = Math.max(16, Math.min(width, height) * 2 / 3);
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(COLORS[i]));
		g.fillRect(0, 0, size, size);
		g.setColor(Color.WHITE);
		g.drawRect(2, 2, size - 5, size - 5);
		g.drawString(WALLPAPERS[i][1], 8, size / 2);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static String contentUrl(String id, int width, int height) {
		return "http://download.example/content/" + id + "_" + width + "x" + height + ".png";
	}

	/** The text reply that DownloadScreen.showResult parses */
	static String check(Map<String, String> form) {
		String id = form.get("id");
		for (String[] wallpaper : WALLPAPERS) {
			if (!wallpaper[0].equals(id)) continue;
			if (wallpaper[2].equals("0")) {
				return "1|" + contentUrl(id, Integer.parseInt(form.get("sw")), Integer.parseInt(form.get("sh")))
						+ "|1|" + wallpaper[1] + " is ready for download.|0|";
			}
			return "0|1|" + wallpaper[1] + " costs " + wallpaper[2] + " credits. Please get credits first.|1|sms://+15550100|BUY "
					+ id + " " + wallpaper[1] + " FOR " + form.get("waid") + "|";
		}
		return "0|1|Wallpaper " + id + " was not found.|0|";
	}
}
