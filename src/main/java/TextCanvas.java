/*
 * Base canvas whose final paint draws in layers: background colour, background image, subclass
 * content, a scrolling text line, a message box and a busy bar. Two threads can repaint it, the
 * busy animation and a TextScroller. Each keeps running only while its flag is set and it is still
 * the current thread or scroller, so starting a new one ends the old one. A key press first closes
 * a shown message and otherwise goes to handleKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base canvas that paints a background, the subclass content, a scrolling
 * text line, a message box and a busy bar, and passes key presses on to
 * subclasses.
 */
public abstract class TextCanvas extends Canvas {
	
	/** Anchor used to draw the background image */
	public int anchor = Graphics.TOP|Graphics.LEFT;
	/** Color filling the canvas before painting; -1 skips the fill */
	public int backgroundColor = 0xFFFFFF;
	/** The pixel offset of the background image horizontally painted onscreen */
	public int imageX = 0;
	/** The pixel offset of the background image vertically painted onscreen */
	public int imageY = 0;
	/** Image drawn behind the content */
	public Image background = null;
	/** Display the canvas is shown on */
	public Display display = null;
	private int frameCount = 0;
	/** Width of the canvas when it was created */
	private int canvasWidth = getWidth();
	/** Height of the canvas when it was created */
	private int canvasHeight = getHeight();
	/** Whether the message box is shown */
	public boolean messageVisible = false;
	/** Message box text */
	public String messageText = null;
	/** Font of the message box */
	public Font messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Number of lines in the message box */
	private int lineCount = 0;

	/** Text scrolled along the bottom */
	private String marqueeText;
	/** Font of the scrolling text */
	public Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);	
	/** Lines of the scrolling text */
	public ObjectList lines = null;
	/** Whether the text is scrolling */
	public boolean scrolling = false;
	/** Horizontal position of the scrolling line */
	public int scrollX = getWidth();
	/** Index of the line being scrolled */
	public int lineIndex;
	/** Number of lines in the scrolling text */
	public int lineTotal;
	/** Text the lines were last prepared from */
	public String lastText;
	/** The scroller moving the text; one that is no longer current stops */
	public TextScroller scroller = null;

	private String queuedText = null;

	
	private CommandListener commandListener = null;

	/** Whether the busy bar is shown */
	private boolean busy = false;
	/** Text shown above the busy bar */
	private String waitMessage = "Please wait...";
	/** Animates the busy bar */
	private Runnable busyTask = null;
	/** Thread animating the busy bar; one that is no longer current stops */
	private Thread busyThread = null;
	/** Font whose height places the scrolling line */
	public Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/** Position of the busy bar highlight */
	private int progress = 0;

    /** Vertical offset set when the busy bar is first shown */
	private int titleY    = 0;
	/** Overlay image */
	public Image overlayImage = null;

	/** Accent color */
	public int accentColor = 0x8FD0;
	/** Width of the scrolling text */
	public int textWidth = 0;
	
	public TextCanvas(Display display){
		this.display = display;
	}
	
	/**
	* Closes a shown message, otherwise passes the key on
	* @param keyCode
	*/
	public final void keyPressed(int keyCode){
		super.keyPressed(keyCode);
		// While a message is shown, a key only closes it and is not passed to handleKey.
		if (!messageVisible){
			handleKey(keyCode);
		}else{
			messageVisible = false;
			repaint();
		}
	}

	/** Shows the busy bar with the given text */
	public void showBusy(String message){
		// progress and titleY are set only when 0, so the bar starts centred; a width of 176 gives
		// progress 57.
		if (this.progress == 0){
			this.progress = (this.canvasWidth / 2) - 31;
		}
		if (this.titleY == 0){
			this.titleY = (this.canvasHeight / 2) - 12;
		}
		if (message!= null){
			this.waitMessage = message;
		}
		// A thread starts only when busy goes from off to on; a call while busy just updates the
		// text.
		if (!this.busy){
			this.busy = true;
			if (this.busyTask == null){
				this.busyTask = new Runnable(){ 
					public void run(){
						// Moves the highlight 20 px every 100 ms and wraps to 0 once progress-60
						// exceeds width-20; with width 176 it climbs from 57 to 217 and is then
						// set to 0.
						while(busy && busyThread == Thread.currentThread()){
							progress += 20;
							if ((progress-60) > (getWidth() - 20)) progress = 0;
							repaint();
							serviceRepaints();
							try {Thread.sleep(100);}catch(InterruptedException ie){ie.printStackTrace();}
						}
					}
				};
			}
			repaint();
			serviceRepaints();
			// Each start makes a new thread; an older one still in its loop exits because
			// busyThread no longer refers to it.
			this.busyThread = new Thread(this.busyTask);
			this.busyThread.start();
		}
	}
	/** Hides the busy bar */
	public void hideBusy(){
		// The animation thread sees the cleared flag on its next check and ends.
		this.busy = false;
		repaint();
		serviceRepaints();
	}
	/** Whether the busy bar is shown */
	public boolean isBusy(){
		return this.busy;
	}

    public String getText() {
		return this.marqueeText;
	}

	public final void paint(Graphics g){
		// The literal 0xFFFFFFFF is the int -1, so a backgroundColor of -1 skips the fill.
		if (this.backgroundColor !=  0xFFFFFFFF){
			g.setColor(this.backgroundColor);
			g.fillRect(0,0,this.canvasWidth, this.canvasHeight);
		}
		if (this.background != null){
			g.drawImage(this.background, this.imageX, this.imageY, this.anchor);
		}
		paintContent(g);

		// Resets any clip the content left, so the overlays can use the whole canvas.
		g.setClip(0,0,getWidth(), getHeight());
		g.setFont(this.textFont);
		if (this.scrolling && this.marqueeText != null){
			//clear the area behind the scrolling line
			g.setColor(0);
			// Blacks out a strip as wide as the whole text, starting 2 px left of the line, before
			// the current line is drawn in white.
			g.fillRect(this.scrollX-2, getHeight()-3-this.boldFont.getHeight()*2, this.textWidth +2, this.boldFont.getHeight() +2);
			g.setColor(0xFFFFFF);
			g.drawString((String)this.lines.get(this.lineIndex), this.scrollX, getHeight()-this.boldFont.getHeight()-5, Graphics.LEFT|Graphics.BOTTOM);
		}
		if (this.messageVisible) drawMessage(g);
		if (this.busy)			 drawBusy(g);
	}

	public void drawBusy(Graphics g){
		g.setColor(0xFFFFFF);
		g.drawString(this.waitMessage, 5, (getHeight() / 2) - 10, Graphics.LEFT|Graphics.BOTTOM);
		g.setColor(0xE6F8F8);
		// The bar sits at the vertical centre, 10 px in from each side, and the clip keeps the
		// highlight inside its border.
		g.fillRect(10, getHeight() / 2 - 5, getWidth() - 20, 10);
		g.setColor(0);
		g.drawRect(10, getHeight() / 2 - 5, getWidth() - 20, 10);
		g.setClip(11, getHeight() / 2 - 4, getWidth() - 21, 9);
		g.setColor(0xFFD27D);
		// The highlight is 60 px wide from progress-50, with a darker middle third from
		// progress-30.
		g.fillRect(this.progress - 60 + 10, getHeight() / 2 - 5, 60, 10);
		g.setColor(0xFF7F50);
		g.fillRect(this.progress - 40 + 10, getHeight() / 2 - 5, 20, 10);

	}

	/** Paints the subclass content */
	public abstract void paintContent(Graphics g);		
	
	/** Stops the scrolling text */
	public void stopScrolling(){
		this.scrolling = false;
		repaint();
		serviceRepaints();
	}
	/** Starts scrolling the text */
	public void startScrolling(){
		if (this.marqueeText != null){
			// Starts a scroller only when not already scrolling; replacing scroller makes any
			// older one exit.
			if(!this.scrolling){
				this.scrolling = true;
				this.scroller = new TextScroller(this);
				new Thread(this.scroller).start();
			}
			repaint();
			serviceRepaints();
		}
	}
	/** Moves the scrolling text back to the right edge */
	public void resetScroll(){
		this.scrollX = getWidth();
	}
	
	/**
	 * Sets the text to scroll.
	 * @param text to display
	 */
	public void setText(String text){
        // Null is rejected because prepareLines and the scroller call methods on the text.
        if (text == null) {
            throw new IllegalArgumentException();
        }
		this.marqueeText = text;
		prepareLines();
		this.lineIndex = 0;
		// Width of the whole text, used for the black strip behind the scrolling line.
		this.textWidth = this.textFont.stringWidth(this.marqueeText);
	}

	public void prepareLines(){
		this.lastText =  this.marqueeText ;
		this.lineTotal = countLines( this.marqueeText );
 		// The list is replaced only when it is too small; otherwise entries are overwritten in
 		// place, and any beyond lineTotal are left as they were.
 		if (this.lines == null || (this.lines.size() < this.lineTotal)) {
 			this.lines = new ObjectList(this.lineTotal);
 		}
 		int startPos = 0;
		
 		String tmpStr = this.marqueeText ;
 		int lineCount = 0;
 		while (lineCount < this.lineTotal) {
 			// Splits at each newline, so ab\ncd gives ab and then cd, with the last line running
 			// to the end of the text.
 			int index = tmpStr.indexOf("\n",startPos+1);
 	 		if (this.lines.size() <= lineCount)
 	 			this.lines.add(tmpStr.substring(startPos,(index==-1?tmpStr.length():index)));
 	 		else
 	 			this.lines.set(lineCount,tmpStr.substring(startPos,(index==-1?tmpStr.length():index)));
			startPos = index + 1;
			lineCount++;
		}
	}
	
	 	private int countLines (String string) {
	 		int num = 1, start = string.indexOf("\n");
	 		while (start != -1) {
	 			int index = string.indexOf("\n", start + 1);			
	 			// A newline adds a line only when another newline follows or the rest is not
	 			// blank, so ab\ncd\n counts 2.
	 			if (index != -1 || string.substring(start + 1, string.length()).trim().length() > 0) num++;			
	 			start = index;
	 		}
	 		return num;
	 	}

	
	/**
	 * Shows a message box. Unless stay is set, it is hidden again after 1.5 seconds.
	 * @param text Message string to render
	 * @param stay Boolean for letting the message remain until a key or command closes it
	 */
	public void showMessage(String text, boolean stay){
		this.messageText = text;
		this.messageVisible = true;
		this.lineCount = 0;
		int startPos = 0;
		// Counts wrapped lines by calling nextLineBreak until it returns -1, using the same width,
		// canvas width less 13, that drawMessage wraps to.
		while((startPos = TextUtil.nextLineBreak(this.messageText, this.messageFont, startPos, getWidth() - 13)) != -1){
			this.lineCount ++;
		}
		repaint();
		serviceRepaints();
		// Without stay, this blocks the calling thread for 1.5 s and then hides the box.
		if (!stay){
			try {Thread.sleep(1500);}catch (InterruptedException e1){e1.printStackTrace();}
			this.messageVisible = false;
			repaint();
			serviceRepaints();
		}
	}

    /**
	 * Hide currently displayed message
	 */
	public void hideMessage(){
		this.messageVisible = false;
		repaint();
	}

	/**
	 * Draws the message box
	 * @param g
	 */
	public void drawMessage(Graphics g){
		// Each line takes one font height plus 1, plus 8 overall, so a 12 px font with 2 lines
		// gives 34.
		int height = ((this.messageFont.getHeight() + 1) * this.lineCount) + 8;
		int width  = getWidth() - 7;
		// A single short line shrinks the box to the text plus 6 px and up to 4 px more; on a 176
		// px canvas, a 100 px text gives a box 110 wide at x 33.
		if (this.lineCount == 1 && this.messageFont.stringWidth(this.messageText) < width){
			int strWidth = this.messageFont.stringWidth(this.messageText);
			width = strWidth + 6 + ((width - strWidth - 6 >= 4) ? 4 : (width - strWidth - 6) / 2);
		}
		int x = (getWidth()  - width)  / 2;
		int y = (getHeight() - height) / 2;
		g.setColor(0);
		// A black rectangle offset 3 px down and right forms the shadow behind the box.
		g.fillRect(x + 3, y + 3, width, height);
		g.setColor(0xA7DBFB);
		g.fillRect(x, y, width, height);
		g.setColor(0x0000CD);
		g.drawRect(x, y, width, height);
		g.setFont(this.messageFont);
		g.setColor(0);
		if (this.lineCount == 1){
			g.drawString(this.messageText, getWidth() / 2, y + 4, Graphics.HCENTER|Graphics.TOP);
		} else {
			int curWidth = 0;
			y += 4;
			int startPos = 0;
			for (int i=0; i<this.lineCount; i++){
				curWidth = TextUtil.nextLineBreak(this.messageText, this.messageFont, curWidth, width - 6);
				g.drawString(this.messageText.substring(startPos, curWidth).trim(), 8, y, Graphics.LEFT|Graphics.TOP);
				y += this.messageFont.getHeight() + 1;
				startPos = curWidth - 1;
			}
		}
	}
	
	/**
	 * Called for key presses while no message is shown
	 */
	public void handleKey(int keyCode){
		
	}

	public void setCommandListener(CommandListener listener){
		this.commandListener = listener;
		super.setCommandListener(listener);
	}

	public void addCommand(Command newCmd){
		// Null commands are rejected before they reach Canvas.
		if (newCmd == null) {
			throw new IllegalArgumentException();
		}
		super.addCommand(newCmd);
	}
	
	public void removeCommand(Command cmd){
		if (cmd == null) {
			throw new IllegalArgumentException();
		}
		super.removeCommand(cmd);
	}
	
	public void showNotify() {
		super.showNotify();
	}

	public void hideNotify() {
		super.hideNotify();
	}

 	
}
