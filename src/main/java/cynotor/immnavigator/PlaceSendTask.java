package cynotor.immnavigator;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.Semaphore;


/**
 * Single place sending task.
 * 
 * Sends place comm object to a recipient.
 * 
 * @see XmppClient
 * @see PlaceData
 */
final class PlaceSendTask implements Runnable {

	/** XMPP client/connection instance which created this thread */
	final XmppClient connection;

	/** Bussines object to be sent */
	private final PlaceData place;

	/** Recipient JID */
	private final String recipient;

	/** Semaphore which is signaled when this task is done */
	private final Semaphore doneSignal;

	/**
	 * Instantiates new place send task.
	 * 
	 * @param conn
	 *            xmpp connection client
	 * @param semaphore
	 *            done semaphore which this creator waits for
	 * @param to
	 *            recipient
	 * @param bo
	 *            Place comm object to be sent
	 */
	PlaceSendTask(XmppClient conn, Semaphore semaphore, String to,
			PlaceData bo) {
		connection = conn;
		doneSignal = semaphore;
		recipient = to;
		place = bo;
	}

	@Override
	public final void run() {
		try {
			// Holding the shared lock keeps the whole stanza contiguous on the TLS stream, so
			// writes from other tasks cannot interleave inside it.
			synchronized (XmppClient.lock) {
				// Returning here still runs the finally block, so the waiting creator is released
				// even though nothing is sent.
				if (myservice.alarmScheduled) {
					return;
				}

				String sendString = "<message type='normal' to='"
						+ escapeXml(recipient)
						+ "' from='" + connection.jid + "'>"
						+ "<place xmlns='urn:implace'>";
				sendString += "<placename>" + escapeXml(place.getName())
						+ "</placename>";
				sendString += "<longitude>" + escapeXml(place.getLongitude())
						+ "</longitude>";
				sendString += "<latitude>" + escapeXml(place.getLatitude())
						+ "</latitude>";
				sendString += "<address>" + escapeXml(place.getAddress())
						+ "</address>";
				sendString += "<phone>" + escapeXml(place.getPhone())
						+ "</phone>";

				// With a photo, the header is flushed first and the photo bytes are streamed in
				// pieces; without one, the whole stanza goes out in one write.
				if (place.getPhoto() != null) {
					connection.tlsOutput.write(sendString.getBytes());
					sendString = "";
					sendString += "<photo>";
					connection.tlsOutput.write(sendString.getBytes());
					int len;
					int offset = 0;
					// A 4000-byte piece never makes offset a multiple of 50000 within 50000 bytes
					// (12 pieces reach 48000, the tail reaches the end), so small photos go out
					// without pauses.
					int piece = 4 * 1000;
					int pauseAfter = 50 * 1000;

					byte byteImageData[] = place.getPhoto().getBytes();

					// Above 50000 bytes, 1000-byte pieces land exactly on 50000, 100000 and so on,
					// giving a 100 ms pause after each 50000 bytes.
					if (byteImageData.length > 50 * 1000) {
						piece = 1 * 1000;
					}

					len = byteImageData.length;
					while (offset < byteImageData.length) {
						// The final piece, of at most one piece size, is written in the else
						// branch and ends the loop. An empty photo skips the loop and yields an
						// empty photo element.
						if (len > piece) {
							connection.tlsOutput.write(byteImageData, offset,
									piece);
							offset += piece;
							len -= piece;
							if ((offset % pauseAfter == 0)) {
								Thread.sleep(100);
							}

						} else {
							connection.tlsOutput.write(byteImageData, offset,
									len);
							offset += len;
						}
					}
					sendString = "";
					sendString += "</photo></place></message>";
					connection.tlsOutput.write(sendString.getBytes());
				} else {
					sendString += "<photo></photo></place></message>";
					connection.tlsOutput.write(sendString.getBytes());
				}
				// Activity time is updated only after the full stanza has been written.
				connection.lastActivityTime = System.currentTimeMillis();
			}
			
		} catch (SocketException se) { //assume connection is dead
			se.printStackTrace();
			connection.notifyDisconnected();
		} catch (IOException ioe) { //assume connection is dead
			ioe.printStackTrace();
			connection.notifyDisconnected();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			// Always released, so the creator waiting on the semaphore never blocks on a return or
			// a failure.
			doneSignal.release(1);
		}

	}

	/**
	 * Escapes a value for use as XML character data or attribute value.
	 */
	static String escapeXml(Object value) {
		// A null value is written as the text "null". Both quote kinds are escaped because the
		// value may sit inside a single-quoted attribute.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
