import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GifView extends MIDlet {
    public static Display me;
    public static MainCanvas mainCanvas;
    public StartScreen downloadScreen = new StartScreen(this);
    public SplashScreen splashScreen = new SplashScreen(this);

    public void startApp() {
        me = Display.getDisplay(this);
        
        mainCanvas=new MainCanvas(me,this);
        mainCanvas.init();		
        mainCanvas.setScreen(splashScreen);
        
        me.setCurrent(mainCanvas);
        //wait up to two seconds for the splash screen
        int m = 2;
        do {
            //stop waiting once the splash screen is ready
            if(splashScreen.ready) break;	
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e) { e.printStackTrace(); }

            m--;
        } while(m>0);

        showDownloadScreen();
    }
    
    private void showDownloadScreen(){
    	mainCanvas.setScreen(downloadScreen);
    }
    		
    public void pauseApp() { }
	

	public void destroyApp(boolean unconditional) { }
	
	

}
