/*
 * Stand-in for the phone's messaging: sms:// connections whose send() prints
 * the address and the text on standard output instead of sending an SMS.
 * Registered with MicroEmulator's option --impl SmsStandIn.
 */
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsStandIn extends ConnectorAdapter implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return new org.microemu.cldc.sms.Connection() {
			// The type is ignored and a text message always comes back, whereas WMA gives a
			// BinaryMessage for the binary type.
			public Message newMessage(String type) {
				return new Text();
			}

			public void send(Message message) {
				System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
			}
		};
	}

	static class Text implements TextMessage {
		String address;
		String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
