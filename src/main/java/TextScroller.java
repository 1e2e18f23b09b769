/**
 * Scrolls the text lines of a canvas from right to left, one line at a time
 */
 public class TextScroller implements Runnable {
	
	private TextCanvas canvas = null;
	
	public TextScroller(TextCanvas canvas){
		this.canvas = canvas;
	}
	
	public void run(){
		// Runs only while scrolling is on, this object is still the canvas's scroller and lines
		// exist.
		while(canvas.scrolling && canvas.scroller == this && canvas.lines != null){
  			if (!canvas.getText().equals(canvas.lastText)){
  				canvas.prepareLines();
  				canvas.scrollX = canvas.getWidth()+5;
 				canvas.lineIndex = 0;
 			}
 			// Moves 2 px every 50 ms; on a 176 px canvas a 100 px line takes 138 steps before the
 			// next line starts.
 			canvas.scrollX-=2;
			canvas.repaint();
			if (canvas.scrollX + canvas.textFont.stringWidth((String)canvas.lines.get(canvas.lineIndex)) <= 0){
				canvas.lineIndex ++;
				if (canvas.lineIndex >= canvas.lineTotal){
					canvas.lineIndex = 0;
				}
            	canvas.scrollX = canvas.getWidth();
			}

			try { Thread.sleep(50); } catch (InterruptedException e) {	e.printStackTrace(); }
 		}
	}
}
