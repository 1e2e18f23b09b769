/*
 * Draws a two-entry menu and routes the choice: entry 0 shows the GalleryView, and entry 1 opens
 * that gallery's DownloadScreen with downloadStarted set. The constructor reads the Account-Id and
 * Creation-Id application properties once, and GalleryView reads accountId at every load. The
 * gallery passes its commands here. setCanvas must run before any key or paint, since both use the
 * canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Start menu: the wallpaper gallery or a free wallpaper.
 */
public class StartScreen implements CanvasScreen {
	public GifView midlet;
	public MainCanvas canvas;
	public Command exitCommand = new Command("Exit", Command.EXIT, 1);
	public String accountId;
	public String creationId;
	public GalleryView gallery;
	public String[] entries = {"Wallpapers", "Free wallpaper"};
	public int selected = 0;

	public StartScreen(GifView midlet){
		this.midlet = midlet;
		this.accountId = midlet.getAppProperty("Account-Id");
		this.creationId = midlet.getAppProperty("Creation-Id");
		this.gallery = new GalleryView(this);
	}

	public void onKeyPressed(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN){
			// With two entries, UP and DOWN both toggle: adding one modulo 2 moves 0 to 1 and 1
			// back to 0.
			selected = (selected + 1) % entries.length;
			canvas.repaint();
		} else if (gameAction == Canvas.FIRE){
			if (selected == 0){
				canvas.setScreen(gallery);
			} else {
				gallery.downloadScreen.downloadStarted = true;
				canvas.setScreen(gallery.downloadScreen);
			}
		}
	}

	public void onKeyRepeated(int keyCode, int gameAction) {
	}

	public void paint(Graphics g, int w, int h) {
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setFont(canvas.boldFont);
		int lineHeight = canvas.boldFont.getHeight() + 6;
		// Centres the block of entries: with h 200 and lineHeight 20, y starts at (200 - 40) / 2 =
		// 80.
		int y = (h - lineHeight * entries.length) / 2;
		for (int i = 0; i < entries.length; i++){
			if (i == selected){
				g.setColor(canvas.accentColor);
				g.fillRect(0, y, w, lineHeight);
			}
			g.setColor(0xFFFFFF);
			g.drawString(entries[i], w / 2, y + 3, Graphics.HCENTER|Graphics.TOP);
			y += lineHeight;
		}
	}

	public void setCanvas(TextCanvas canvas) {
		this.canvas = (MainCanvas)canvas;
		canvas.addCommand(exitCommand);
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void handleCommand(Command cmd, Displayable disp) {
		if (cmd == exitCommand){
			midlet.notifyDestroyed();
		}
	}
}
