/*
 * Screen contract for the shared canvas: it forwards keys, painting and commands, passes itself in
 * through setCanvas, and calls onHide and onShow when it switches screens.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public interface CanvasScreen {
	public void onKeyPressed(int keyCode, int gameAction);
	public void onKeyRepeated(int keyCode, int gameAction);
	public void paint(Graphics g, int w, int h);
	public void setCanvas(TextCanvas canvas);
	public void onShow();
	public void onHide();
	public void handleCommand(Command c,Displayable disp);
}
