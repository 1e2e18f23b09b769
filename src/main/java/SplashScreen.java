/*
 * Splash screen that loads its image from a resource when constructed and paints it centred on
 * black; it ignores keys and commands.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen showing an image centred on a black background.
 */
public class SplashScreen implements CanvasScreen {
    public Image backgroundImage=null;
    public GifView midlet=null;
    public TextCanvas canvas=null;
    public boolean ready=false;

    public SplashScreen(GifView midlet){
        this.midlet=midlet;
        try {
		    // A missing or unreadable image leaves backgroundImage null, and paint then shows only
		    // the black fill.
		    backgroundImage=Image.createImage("/893.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    public void onKeyPressed(int keyCode, int gameAction) {
    }

    public void onKeyRepeated(int keyCode, int gameAction) {
    }

    public void paint(Graphics g, int w, int h) {
        g.setColor(0);
        // Fills using the canvas size, so setCanvas must be called before the first paint.
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        if (backgroundImage!=null){
            g.drawImage(backgroundImage, w/2, h/2, Graphics.HCENTER|Graphics.VCENTER);
        }
    }

    public void setCanvas(TextCanvas canvas) {
    	this.canvas = canvas;
    }

    public void onShow() {
    }

	public void onHide() {
	}

	public void handleCommand(Command cmd, Displayable disp) {
	}

}
