/*
 * MIDlet entry point: startApp builds the shared canvas, shows the splash screen, waits for it and
 * then swaps in the start screen; the canvas and display are kept in static fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GifView extends MIDlet {
    public static Display display;
    public static MainCanvas mainCanvas;
    public StartScreen startScreen = new StartScreen(this);
    public SplashScreen splashScreen = new SplashScreen(this);

    public void startApp() {
        display = Display.getDisplay(this);
        
        mainCanvas=new MainCanvas(display,this);
        mainCanvas.init();		
        mainCanvas.setScreen(splashScreen);
        
        display.setCurrent(mainCanvas);
        //wait up to two seconds for the splash screen
        int secondsLeft = 2;
        // The ready flag is checked before each one-second sleep, so the wait lasts at most two
        // seconds and ends early once the splash is ready.
        do {
            //stop waiting once the splash screen is ready
            if(splashScreen.ready) break;	
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e) { e.printStackTrace(); }

            secondsLeft--;
        } while(secondsLeft>0);

        showStartScreen();
    }
    
    private void showStartScreen(){
    	mainCanvas.setScreen(startScreen);
    }
    		
    public void pauseApp() { }
	

	public void destroyApp(boolean unconditional) { }
	
	

}
