/*
 * Runs a wallpaper download on the canvas. When downloadStarted is false, onShow posts the
 * account, screen size, item and creation IDs on a background task and shows the busy bar, and
 * showResult turns the reply into a form. That form either opens the content link in the browser
 * or offers to buy credits by SMS. When downloadStarted is true, onShow skips the request and
 * shows the same form with a fixed link. The form and its Continue and Exit commands are built
 * once and shared by both paths.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class DownloadScreen implements CanvasScreen, ResponseListener {
	public MainCanvas canvas;
    public String serverUrl="http://download.example/scheckwal.jsp";
  
	public String itemId;
    private Form form;
    private Command continueCommand;
	private Command exitCommand;

    public StringBuffer responseBuffer;
	public String contentUrl=null;
	public String statusMessage=null;
    public String smsAddress;
    public String smsText;
    public Command getCreditsCommand=new Command("Get Credits",Command.OK,1);
    
    private int parsePos = 0;
    public GalleryView host;
    /**
     * Chooses which path onShow takes; onHide clears it, so the next show posts a new request
     * unless it is set again first.
     */
    public boolean downloadStarted=false;
    public AppInfo requestTask;
    
    
	public DownloadScreen(GalleryView host){
		this.host=host;
	}

	public void onKeyPressed(int keyCode, int gameAction) {
    }

    public void onKeyRepeated(int keyCode, int gameAction) {
    }

    public void paint(Graphics g, int w, int h) {
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
    }

    /**
     * Needs a MainCanvas, since the cast throws for any other TextCanvas; onShow and the form
     * handlers use its display field.
     */
    public void setCanvas(TextCanvas canvas) {
    	this.canvas = (MainCanvas)canvas;
    }

    public void onShow() {
    	canvas.setFullScreenMode(true);
    	if (!downloadStarted){
        	// A fresh buffer each time means an earlier reply is never parsed again; the busy bar
        	// stays up until showResult or onError hides it.
        	responseBuffer=new StringBuffer();
                           requestTask=new AppInfo(serverUrl,"POST",responseBuffer,this);
                           requestTask.setPostData("waid="+host.menu.accountId+"&sw="+canvas.getWidth()+"&sh="+canvas.getHeight()+"&id="+itemId+"&dc="+host.menu.creationId);
                           canvas.showBusy("Downloading");
                           new Thread(requestTask).start();
    	}
    	else{
    		// Built only once, so Continue keeps the command type of whichever path created it
    		// first.
    		if (form==null){
    			form=new Form("Download Wallpaper");
    			continueCommand=new Command("Continue",Command.ITEM,1);
    			exitCommand=new Command("Exit",Command.EXIT,1);
	    	}
	    	form.deleteAll();
	    	// Removed first so the credits command never stays on a form that only shows the fixed
	    	// message.
	    	form.removeCommand(getCreditsCommand);
	    	form.append("If your browser is not opened automatically by now, please select Exit command.");
	    	form.addCommand(continueCommand);
			form.addCommand(exitCommand);
	    	form.setCommandListener(new CommandListener(){
	
				public void commandAction(Command cmd, Displayable disp) {
					if (continueCommand==cmd){
						canvas.setScreen(host.menu);
						canvas.display.setCurrent(canvas);
					}
					else if (exitCommand==cmd){
						host.menu.midlet.notifyDestroyed();
					}	
				}	
	    	});
	    	canvas.display.setCurrent(form);
	    	try {
				host.menu.midlet.platformRequest("http://download.example/freewallpaper.jsp?sw="+canvas.getWidth()+"&sh="+canvas.getHeight());
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
    	}
    }

    public void onHide() {
        this.canvas.setFullScreenMode(false);
        downloadStarted=false;
    }
    public boolean isCancelled(){
		return false;
	}
	/**
	 * Drops the busy bar, goes back to the host screen and leaves an error message up until a key
	 * or command closes it.
	 */
	public void onError(Exception e) {
		canvas.hideBusy();
		canvas.setScreen(host);
		canvas.showMessage("Connection error. Please try again later.", true);
	}
	
	public void handleCommand(Command cmd,Displayable disp){
		if (cmd==host.menu.exitCommand){
            host.menu.midlet.notifyDestroyed();
		}
	}

	/**
	 * Fields in responseBuffer each end with a pipe: status, then a content URL only when status
	 * is 1, a message flag, the message only when that flag is 1, an SMS flag, and then the SMS
	 * address and text only when it is 1. For example 1|U|0|0| sets contentUrl to U, leaves
	 * statusMessage null and opens U.
	 */
	public void showResult() {
    	canvas.hideBusy();
    	resetParsePos();
    	statusMessage=null;
    	contentUrl=null;
    	String result=responseBuffer.toString();
		String r=nextToken(result,"|");
		r=r.trim();
		System.out.println("status :"+r);
		if ("1".equals(r)){
			contentUrl=nextToken(result,"|");
	    }
		r=nextToken(result,"|");
		if ("1".equals(r)){
			statusMessage=nextToken(result,"|");
	    }
		// A missing field comes back as null, which never equals 1, so a short reply acts as if
		// every flag were off.
		String isNeedSMS=nextToken(result,"|");

		if (form==null){
			form=new Form("Download Wallpaper");
			continueCommand=new Command("Continue",Command.OK,1);
			exitCommand=new Command("Exit",Command.EXIT,1);
    	}

		form.deleteAll();
		form.removeCommand(getCreditsCommand);
		if (statusMessage!=null){
    		form.append(statusMessage);
    	}
    	else{
    		form.append("If your browser is not opened automatically by now, please select Exit command.");
    	}
		if ("1".equals(isNeedSMS)){
			this.smsAddress=nextToken(result,"|");
	    	this.smsText=nextToken(result,"|");
	    	form.addCommand(getCreditsCommand);
		}
	
		form.addCommand(continueCommand);
		form.addCommand(exitCommand);

		form.setCommandListener(new CommandListener(){

			public void commandAction(Command cmd, Displayable disp) {
                if (continueCommand==cmd){
                	// Continue here returns to the host screen, while the form built in onShow
                	// returns to the host menu.
                	canvas.setScreen(host);
					canvas.display.setCurrent(canvas);
				}
				else if (exitCommand==cmd){
					host.menu.midlet.notifyDestroyed();
				}
				else if (getCreditsCommand==cmd){
					//request sms
					MessageConnection messageConnection = null;
		            try {
		                    messageConnection = (MessageConnection) Connector.open(smsAddress);
		                    TextMessage message = (TextMessage) messageConnection.newMessage("text");
		                    message.setAddress(smsAddress);
		                    message.setPayloadText(smsText);
		                    messageConnection.send(message);
		                    // The two-argument setCurrent shows the alert and then returns to the
		                    // form once it is dismissed.
		                    canvas.display.setCurrent(new Alert("Info","Please wait for a while after you've received the corresponding SMS, and try to download wallpaper again.Thanks",null,AlertType.INFO),form);
		            } catch (Throwable x) {
		            	canvas.display.setCurrent(new Alert("Error","Connection error. Please try again later.",null,AlertType.ERROR),form);
		            	System.out.println("Send caught: ");
		                x.printStackTrace();
		            }
		            // Closing happens outside the send try, so the connection is closed whether or
		            // not sending failed.
		            if (messageConnection != null) {
		                try {
		                        messageConnection.close();
		                } catch (IOException ioex) {
		                         System.out.println("Closing connection caught: ");
		                         ioex.printStackTrace();
		                }
		            }
				}
			}
		});
		canvas.display.setCurrent(form);
		System.out.println("content url:"+contentUrl);
		// The browser opens only when no credits are needed and a link came back.
		if (!"1".equals(isNeedSMS) && contentUrl!=null){
			try{
				host.menu.midlet.platformRequest(contentUrl);
			}catch(ConnectionNotFoundException cnfe){
				canvas.showMessage("Unexpected error! Please exit and try again.", true);
			}

		}

    }
    
    /**
     * Returns the text from parsePos up to the next delimiter and moves parsePos past it. When no
     * delimiter is left, it returns null and parsePos stays put. For 1|abc| the calls give 1 with
     * parsePos 2, then abc with parsePos 6, then null.
     */
    private String nextToken(String s, String delim) {
		int end = s.indexOf(delim, parsePos);
		String rv = null;
		if (end != -1) {
			rv = s.substring(parsePos, end);
			parsePos = end + 1;
		}
		return rv;
	}
	
	private int resetParsePos() {
		int old = parsePos;
		parsePos = 0;
		return old;
	}
	
}
