/*
 * Shows one wallpaper preview at a time, fetched with HttpFetcher. load posts the account id, the
 * canvas size and index. onComplete, the LoadListener callback, takes the id list and names from
 * the same reply, decodes the preview and scrolls the wallpaper's name. LEFT and RIGHT step index
 * with wrap-around and reload, and FIRE hands the current id to the DownloadScreen. setCanvas must
 * run before onShow or load, and menu.accountId is read again at each load.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wallpaper gallery: the preview of one wallpaper at a time, loaded from the server.
 */
public class GalleryView implements CanvasScreen, LoadListener {
	public String serverUrl = "http://download.example/gallery.jsp";
	public StartScreen menu;
	public DownloadScreen downloadScreen;
	public MainCanvas canvas;
	public HttpFetcher fetcher;
	public Image preview;
	public String[] ids;
	public int index = 0;

	public GalleryView(StartScreen menu){
		this.menu = menu;
		this.downloadScreen = new DownloadScreen(this);
	}

	/** Loads the preview of the wallpaper at index */
	public void load(){
		fetcher = new HttpFetcher(serverUrl, this);
		fetcher.requestBody = "waid="+menu.accountId+"&sw="+canvas.getWidth()+"&sh="+canvas.getHeight()+"&i="+index;
		canvas.showBusy("Loading");
		fetcher.start();
	}

	public void onKeyPressed(int keyCode, int gameAction) {
		// Keys do nothing until a first load has filled ids.
		if (ids == null || ids.length == 0) return;
		if (gameAction == Canvas.LEFT){
			// Adding ids.length before the modulus keeps the index non-negative: with 4 ids, index
			// 0 goes to 3, not -1.
			index = (index + ids.length - 1) % ids.length;
			load();
		} else if (gameAction == Canvas.RIGHT){
			index = (index + 1) % ids.length;
			load();
		} else if (gameAction == Canvas.FIRE){
			downloadScreen.itemId = ids[index];
			canvas.setScreen(downloadScreen);
		}
	}

	public void onKeyRepeated(int keyCode, int gameAction) {
	}

	public void paint(Graphics g, int w, int h) {
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (preview != null){
			g.drawImage(preview, w/2, h/2, Graphics.HCENTER|Graphics.VCENTER);
		}
	}

	public void setCanvas(TextCanvas canvas) {
		this.canvas = (MainCanvas)canvas;
	}

	public void onShow() {
		if (preview == null){
			load();
		} else {
			canvas.startScrolling();
		}
	}

	public void onHide() {
		canvas.stopScrolling();
	}

	public void handleCommand(Command cmd, Displayable disp) {
		menu.handleCommand(cmd, disp);
	}

	public boolean isCancelled() {
		return false;
	}

	public void onComplete() {
		canvas.hideBusy();
		byte[] data = fetcher.getData();
		if (data == null) return;
		ids = fetcher.keys;
		preview = Image.createImage(data, 0, data.length);
		// The name comes from values at index, the same position the key handlers use in ids.
		canvas.setText(fetcher.values[index]);
		canvas.resetScroll();
		canvas.startScrolling();
	}

	public void onErrorCode(int code) {
		canvas.hideBusy();
		canvas.showMessage("Server error "+code+". Please try again later.", true);
	}

	public void onError(Exception e) {
		canvas.hideBusy();
		canvas.showMessage("Connection error. Please try again later.", true);
	}
}
