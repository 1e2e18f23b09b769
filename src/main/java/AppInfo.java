/*
 * Runs one HTTP request as a Runnable. It writes postData as a form-encoded body, reads the whole
 * reply, decodes it as UTF-8 and appends it to the caller's StringBuffer, then reports to the
 * ResponseListener. The listener reads the text from that shared buffer. run only appends to the
 * buffer and never clears it, and postData must be set before run starts.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a form request and appends the text of the reply to a buffer.
 */
public class AppInfo implements Runnable {
	public String url;
	public String method;
	public StringBuffer response;
	public ResponseListener listener;
	public String postData = "";

	public AppInfo(String url, String method, StringBuffer response, ResponseListener listener){
		this.url = url;
		this.method = method;
		this.response = response;
		this.listener = listener;
	}

	public void setPostData(String postData){
		this.postData = postData;
	}

	public void run(){
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
			connection.setRequestMethod(method);
			connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.openOutputStream();
			os.write(postData.getBytes());
			os.close();
			in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			int tmp;
			while ((tmp = in.read()) != -1){
				reply.write(tmp);
			}
			response.append(new String(reply.toByteArray(), "UTF-8"));
			in.close();
			connection.close();
			// onError is called even when the listener is cancelled, and also when showResult
			// itself throws, because that call sits inside the try.
			if (!listener.isCancelled()){
				listener.showResult();
			}
		} catch (Exception e){
			e.printStackTrace();
			try {
				if (in != null) in.close();
				if (connection != null) connection.close();
			} catch (Exception ce){}
			listener.onError(e);
		}
	}
}
