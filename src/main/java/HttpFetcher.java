/*
 * Posts a form-encoded body on its own thread and reads a binary reply with DataInputStream. It
 * stores a data block, key/value pairs and extra strings in public fields, then tells the
 * listener. A leading -1 turns the reply into an error code passed to onErrorCode, and any
 * exception closes the streams and goes to onError. requestBody must be set before start, since
 * fetch writes it as the body.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetcher implements Runnable {
    
    public String url;
    public HttpConnection connection  = null;
    public InputStream inputStream   = null;
    public int          contentLength = -1;
    public int          lastStatus    = -1;
    public int          progress      = 0;
    public LoadListener listener;
    public int 			bytesDone 	  = 0;
    public String requestBody;
    public int extraCount;
    public String url1;
    public String url2;
    public String url3;
    public String url4;
    public String url5;
    
    private byte[] bytes = null;
    
    public int itemCount=0;
    public int serverCode;
    public String [] keys;
    public String [] values;

    public HttpFetcher(String url, LoadListener listener){
       this.listener = listener;
       this.url = url;
    }

    /**
     * Catches what fetch itself throws, such as a failing close inside its error handler, so the
     * thread ends quietly.
     */
    public void run() {
       try {
          fetch(url);
       } catch (Exception e) {
    	   System.err.println("Msg: "+e.toString());
       }
    }

	/**
	 * Any exception from starting the thread is swallowed, so nothing reports a failed start.
	 */
	public void start(){
		Thread t = new Thread(this);
		try{
			t.start();
		} catch(Exception e){}
	}

	/**
	 * Holds the bytes of the last complete data block, or null before one arrives or after
	 * clearData.
	 */
	public byte[] getData(){
		return bytes;
	}
	
	public void clearData(){
		bytes = null;
	}

    /**
	* Posts the request body to the URL and reads the reply: the data bytes,
	* the key/value pairs and the extra strings, then tells the listener.
	* @param url The URL to fetch
	*/
    private void fetch(String url) throws IOException {
        try {
                System.out.println("processing http thread...."+url);
     				
                connection =(HttpConnection)Connector.open(url,Connector.READ_WRITE,true);
                connection.setRequestMethod(HttpConnection.POST);
				
                connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                connection.setRequestProperty("Content-Language", "en-CA");
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                OutputStream os=connection.openOutputStream();
                os.write(requestBody.getBytes());
                os.close();
			    inputStream=connection.openInputStream();	    
			    // Reset before reading, so an error reply or a partial block leaves it at 0.
			    itemCount=0;
            	DataInputStream in=new DataInputStream(inputStream);
            	// The first int marks an error only when it is -1; any other value is read and
            	// discarded.
            	if (in.readInt()==-1){
            		//error reply, pass on the error code
            		listener.onErrorCode(in.readInt());
            		in.close();
            		connection.close();
            		return;
            	} 
				serverCode=in.readInt();
				// After this flag come the pair count, the byte count, that many raw bytes, the
				// UTF key/value pairs, an extra count, and then four UTF strings when the count is
				// positive or two otherwise.
				if (in.readBoolean()){
					int length=in.readInt();
					int size=in.readInt();
					ByteArrayOutputStream os2=new ByteArrayOutputStream();
					int tmp;
					this.bytesDone = 0;
					// Reads byte by byte and stops at size, at end of stream or as soon as the
					// listener reports it is cancelled.
					while ((this.bytesDone < size) && (!this.listener.isCancelled()&&((tmp=in.read())!=-1))){
						os2.write(tmp);
						bytesDone++;
					} 
					
					//only keep the reply if the data arrived complete
					if (this.bytesDone==size){
						if (length<0){
							// Thrown inside the try, so a negative count reaches the listener
							// through onError.
							throw new IOException("Invalid item count: "+length);
						}
						Vector keyList=new Vector();
						Vector valueList=new Vector();
						for (int i=0;i<length;i++){
							keyList.addElement(in.readUTF());
							valueList.addElement(in.readUTF());
						}
						keys=new String[length];
						values=new String[length];
						keyList.copyInto(keys);
						valueList.copyInto(values);
			    		itemCount=length;
						bytes=os2.toByteArray();
						
						extraCount=in.readInt();
						if (extraCount>0){
							url1=in.readUTF();
							url2=in.readUTF();
							url3=in.readUTF();
							url4=in.readUTF();
						}
						else{
							url3=in.readUTF();
							url5=in.readUTF();
						}
					}
					os2.close();		
				}
            	in.close();
			    inputStream.close();
			    connection.close();

			    // onComplete also runs after an incomplete data block, unless the listener reports
			    // it is cancelled.
			    if (!this.listener.isCancelled()){
		    		this.listener.onComplete();
			    }
        } catch(Exception e){
                  e.printStackTrace();
                  // Close connections
                  if (inputStream != null) inputStream.close();
                  if (connection != null) connection.close();
                  listener.onError(e);
        }
    }

}
