/*
 * Drives the GifView MIDlet end to end in MicroEmulator's headless mode. A WallpaperServer on a
 * local port receives the MIDlet's HTTP requests through the JVM proxy settings, and SmsStandIn
 * prints SMS sends to standard output. Each test calls start, which runs the MIDlet in-process
 * with the system class loader, so the test can read GifView's static fields and the screens
 * directly. Keys and soft-key commands go through MIDletBridge's display access. waitFor polls
 * because loading, scrolling and the busy bar run on other threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs GifView in MicroEmulator's headless mode against the wallpaper server stand-in,
 * started as the README's start does it.
 */
public class GifViewTest {
	static HttpServer server;
	static Vector<String> requestedUrls = new Vector<String>();
	static MainCanvas canvas;
	static StartScreen menu;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the proxy port is read back from the bound
		// address.
		server = WallpaperServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Every message MicroEmulator reports is kept by its text, so tests can look for a URL in
		// the joined list.
		Message.addListener((level, title, text, throwable) -> requestedUrls.add(text));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** Starts GifView, with the manifest's application properties or without any */
	static void start(boolean withAccount) {
		// The vector is static and shared by all tests, so it is cleared on every start.
		requestedUrls.clear();
		// Without the manifest, getAppProperty gives no Account-Id, so load sends waid=null, which
		// WallpaperServer rejects with NO_ACCOUNT.
		String[] properties = withAccount ? new String[] {"--propertiesjad", "target/classes/META-INF/MANIFEST.MF"} : new String[0];
		Vector<String> args = new Vector<String>();
		args.add("--appclassloader");
		args.add("system");
		args.add("--impl");
		// --impl makes MicroEmulator call SmsStandIn.registerImplementation, which binds the sms
		// scheme to it.
		args.add("SmsStandIn");
		for (String p : properties) args.add(p);
		args.add("GifView");
		// The cast below expects the start menu to be the canvas's screen once main returns.
		Headless.main(args.toArray(new String[0]));
		canvas = GifView.mainCanvas;
		menu = (StartScreen) canvas.screen;
	}

	static void key(int gameAction) {
		// Maps the game action to this canvas's key code and presses it through the emulator, so
		// the canvas's own key handling runs.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(canvas.getKeyCode(gameAction));
	}

	static Command findCommand(String label) {
		Enumeration e = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI().elements();
		while (e.hasMoreElements()) {
			Command c = ((CommandUI) e.nextElement()).getCommand();
			if (c.getLabel().equals(label)) return c;
		}
		return null;
	}

	/** Presses the command with this label on the current screen, as a soft key does */
	static void command(String label) {
		Command c = findCommand(label);
		assertTrue("no command " + label, c != null);
		// The command is delivered to whatever Displayable is current, as a soft key would be.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, GifView.display.getCurrent());
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms and fails after 10 seconds, the limit for every asynchronous step in
		// these tests.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static GalleryView openGallery() throws Exception {
		// FIRE with entry 0 selected, as it is after start, shows the gallery.
		key(Canvas.FIRE);
		// ids is filled early in onComplete and scrolling starts at its end, so waiting for both
		// lets the callback finish.
		waitFor(() -> menu.gallery.ids != null && canvas.scrolling);
		return menu.gallery;
	}

	static Form download() throws Exception {
		key(Canvas.FIRE);
		waitFor(() -> GifView.display.getCurrent() instanceof Form);
		return (Form) GifView.display.getCurrent();
	}

	@Test
	public void startShowsSplashThenMenu() {
		start(true);
		assertTrue(canvas.screen instanceof StartScreen);
		assertEquals(canvas, GifView.display.getCurrent());
		assertTrue(menu.midlet.splashScreen.backgroundImage != null);
	}

	@Test
	public void freeWallpaperOpensBrowserAndContinuesToMenu() throws Exception {
		start(true);
		// DOWN moves the selection to Free wallpaper.
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		waitFor(() -> GifView.display.getCurrent() instanceof Form);
		assertEquals("Download Wallpaper", GifView.display.getCurrent().getTitle());
		waitFor(() -> requestedUrls.toString().contains("http://download.example/freewallpaper.jsp?sw=" + canvas.getWidth() + "&sh=" + canvas.getHeight()));
		command("Continue");
		waitFor(() -> GifView.display.getCurrent() == canvas);
		assertEquals(menu, canvas.screen);
		// The menu set downloadStarted before showing the download screen; after Continue it must
		// be false again.
		assertFalse(menu.gallery.downloadScreen.downloadStarted);
	}

	@Test
	public void galleryLoadsPreviewsAndMovesBothWays() throws Exception {
		start(true);
		GalleryView gallery = openGallery();
		// The server's catalogue fixes these values: four ids, w101 first, named Blue Lagoon.
		assertEquals(WallpaperServer.WALLPAPERS.length, gallery.ids.length);
		assertEquals("w101", gallery.ids[0]);
		assertEquals("Blue Lagoon", canvas.getText());
		assertTrue(canvas.scrolling && gallery.preview != null);
		key(Canvas.RIGHT);
		waitFor(() -> "Desert Dunes".equals(canvas.getText()));
		// Two LEFT presses from index 1 go to 0 and then wrap to 3, the last of four, Night City.
		key(Canvas.LEFT);
		key(Canvas.LEFT);
		waitFor(() -> "Night City".equals(canvas.getText()));
		assertEquals(3, gallery.index);
	}

	@Test
	public void galleryWithoutAccountShowsServerError() throws Exception {
		start(false);
		key(Canvas.FIRE);
		waitFor(() -> canvas.messageVisible && !canvas.isBusy());
		// The code in the message is the NO_ACCOUNT value the server writes when waid is missing
		// or null.
		assertEquals("Server error " + WallpaperServer.NO_ACCOUNT + ". Please try again later.", canvas.messageText);
		assertNull(menu.gallery.preview);
		// Exit while the message is up must only close the message and leave the gallery current.
		command("Exit");
		waitFor(() -> !canvas.messageVisible);
		assertEquals(menu.gallery, canvas.screen);
	}

	@Test
	public void galleryAndDownloadWithoutServerShowConnectionError() throws Exception {
		start(true);
		GalleryView gallery = openGallery();
		// Points the proxy at port 1, where no server is expected, so the next requests fail;
		// finally restores the port for later tests.
		System.setProperty("http.proxyPort", "1");
		try {
			key(Canvas.RIGHT);
			waitFor(() -> canvas.messageVisible && !canvas.isBusy());
			assertEquals("Connection error. Please try again later.", canvas.messageText);
			// The first FIRE closes the error message; the second asks for a download, which must
			// end in the same connection error with the gallery still current.
			key(Canvas.FIRE);
			waitFor(() -> !canvas.messageVisible);
			key(Canvas.FIRE);
			waitFor(() -> canvas.messageVisible && !canvas.isBusy());
		} finally {
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		}
		assertEquals(gallery, canvas.screen);
		assertEquals("Connection error. Please try again later.", canvas.messageText);
	}

	@Test
	public void downloadOfFreeWallpaperOpensContent() throws Exception {
		start(true);
		GalleryView gallery = openGallery();
		download();
		// The server builds this content URL from the id and the sw and sh sizes the MIDlet sent.
		String content = "http://download.example/content/w101_" + canvas.getWidth() + "x" + canvas.getHeight() + ".png";
		assertEquals(content, gallery.downloadScreen.contentUrl);
		// w101 costs 0 credits, so no Get Credits command may be offered.
		assertNull(findCommand("Get Credits"));
		waitFor(() -> requestedUrls.toString().contains(content));
		command("Continue");
		waitFor(() -> canvas.screen == gallery && GifView.display.getCurrent() == canvas);
	}

	@Test
	public void getCreditsSendsSmsForPricedWallpaper() throws Exception {
		start(true);
		GalleryView gallery = openGallery();
		key(Canvas.RIGHT);
		waitFor(() -> "Desert Dunes".equals(canvas.getText()) && !canvas.isBusy());
		Form form = download();
		assertNull(gallery.downloadScreen.contentUrl);
		// Standard output is captured because SmsStandIn prints each SMS there; the original
		// stream is always put back.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			command("Get Credits");
			waitFor(() -> GifView.display.getCurrent() instanceof Alert);
		} finally {
			System.setOut(out);
		}
		assertEquals("Info", GifView.display.getCurrent().getTitle());
		// This text is built by the server's check reply for a priced wallpaper: BUY, the id, the
		// name and the waid from the manifest's Account-Id.
		assertTrue(printed.toString().contains("SMS to sms://+15550100: BUY w102 Desert Dunes FOR 1001"));
		// back in the gallery, a free wallpaper no longer offers Get Credits
		command("OK");
		waitFor(() -> GifView.display.getCurrent() == form);
		command("Continue");
		waitFor(() -> canvas.screen == gallery);
		key(Canvas.LEFT);
		waitFor(() -> "Blue Lagoon".equals(canvas.getText()) && !canvas.isBusy());
		download();
		// contentUrl is set only after the check reply arrives, so the test waits for it before
		// looking for the command.
		waitFor(() -> gallery.downloadScreen.contentUrl != null);
		assertNull(findCommand("Get Credits"));
	}

	@Test
	public void messageBoxWrapsAtSpacesAndClosesOnKey() throws Exception {
		start(true);
		String text = "A message long enough to be wrapped over several lines of the box";
		canvas.showMessage(text, true);
		int width = canvas.getWidth() - 13;
		int lines = 0;
		// Counts lines the way a wrapping loop does, feeding each result back as the next start
		// until -1.
		for (int pos = 0; (pos = TextUtil.nextLineBreak(text, canvas.messageFont, pos, width)) != -1;) lines++;
		assertTrue(lines > 1);
		assertTrue(canvas.messageVisible);
		key(Canvas.FIRE);
		waitFor(() -> !canvas.messageVisible);
		assertEquals(menu, canvas.screen);
		canvas.showMessage(text, false);
		assertFalse(canvas.messageVisible);

		Font font = canvas.messageFont;
		// With a width one pixel short of "aaa b", the piece "aaa " fits from 0, since it is
		// trimmed to "aaa", but "aaa b" does not, so the break falls after the space at 3, giving
		// 4. From 4 the rest fits to the end, 7, and at 7 the text is done, giving -1.
		int fitsFirstWordAndSpace = font.stringWidth("aaa b") - 1;
		assertEquals(4, TextUtil.nextLineBreak("aaa bbb", font, 0, fitsFirstWordAndSpace));
		assertEquals(7, TextUtil.nextLineBreak("aaa bbb", font, 4, fitsFirstWordAndSpace));
		assertEquals(-1, TextUtil.nextLineBreak("aaa bbb", font, 7, fitsFirstWordAndSpace));
		assertEquals(2, TextUtil.nextLineBreak("aaaaaa", font, 0, font.stringWidth("aa")));
		// A width of 0 still yields one character, so a wrapping loop always advances.
		assertEquals(1, TextUtil.nextLineBreak("aaaaaa", font, 0, 0));
	}

	@Test
	public void busyBarMovesUntilHidden() throws Exception {
		start(true);
		canvas.showBusy("Loading");
		// progress is private to TextCanvas, so reflection reads it; a change in its value shows
		// the busy animation runs on its own.
		Field field = TextCanvas.class.getDeclaredField("progress");
		field.setAccessible(true);
		int progress = field.getInt(canvas);
		waitFor(() -> field.getInt(canvas) != progress);
		canvas.hideBusy();
		assertFalse(canvas.isBusy());
	}

	@Test
	public void scrollingTextSplitsLinesAndMoves() throws Exception {
		start(true);
		canvas.setText("first\nsecond\nthird");
		// setText is expected to split at newlines, giving three lines.
		assertEquals(3, canvas.lineTotal);
		assertEquals("second", canvas.lines.get(1));
		canvas.resetScroll();
		int x = canvas.scrollX;
		canvas.startScrolling();
		// The text moves left, and more than 4 pixels of movement shows the scroller is running.
		waitFor(() -> canvas.scrollX < x - 4);
		// stopped and started again at once, the text still has one scroller
		int scrollers = scrollerThreads();
		canvas.stopScrolling();
		canvas.startScrolling();
		// The pause gives a second scroller, if one were started, time to show up among the
		// threads.
		Thread.sleep(200);
		assertEquals(scrollers, scrollerThreads());
		canvas.stopScrolling();
		assertFalse(canvas.scrolling);
	}

	static int scrollerThreads() {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			// Frames are counted rather than threads, so a stack holding TextScroller twice counts
			// twice.
			for (StackTraceElement frame : stack) if (frame.getClassName().equals("TextScroller")) count++;
		}
		return count;
	}
}
