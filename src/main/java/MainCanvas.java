/*
 * Canvas that holds the current screen and forwards painting, keys and commands to it; setScreen
 * must run before it is shown, since paint and key handling use screen without a null check.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends TextCanvas implements CommandListener {

	public MIDlet midlet = null;
	public CanvasScreen screen;
	public int lastAction = 0;
	public int lastCode = 0;
	public int index;


	public MainCanvas(Display display, GifView midlet) {
		super(display);
		this.midlet = midlet;
		this.index = 0;
		setCommandListener(this);
	}
  	
	public void init() {
	}

	public void setScreen(CanvasScreen screen) {
		// The old screen is hidden first, and the new one gets the canvas before onShow because
		// onShow may use it.
		if (this.screen != null) {
			this.screen.onHide();
		}
		this.screen = screen;
		this.screen.setCanvas(this);
		screen.onShow();
		repaint();
		serviceRepaints();
	}

	public void paintContent(Graphics g) {
		// While busy, the content is blanked to black so only the busy bar shows.
		if (!isBusy()) {
			screen.paint(g, getWidth(), getHeight());

		} else {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
	
	public void handleKey(int keyCode) {
		super.handleKey(keyCode);
        screen.onKeyPressed(keyCode, getGameAction(keyCode));
	}
	
	/**
	 * Unlike presses, repeated keys reach the screen even while a message box is shown.
	 */
	public void keyRepeated(int keyCode){
		int action = getGameAction(keyCode);
        screen.onKeyRepeated(keyCode, action);
	}
	
	public void commandAction(Command c, Displayable d) {
		// While a message is shown, any command only closes it and never reaches the screen.
		if (this.messageVisible){
			hideMessage();//any command closes the message
		} else if (this.screen != null){
	 		this.screen.handleCommand(c, d);
	 	}
	}
	
}
