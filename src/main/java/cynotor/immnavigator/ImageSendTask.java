package cynotor.immnavigator;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.Semaphore;

/**
 * Single image sending task.
 * 
 * Sends image and its accompanying text as a chat message.
 */
final class ImageSendTask implements Runnable {
	/** XMPP client/connection instance which created this thread */
	final XmppClient connection;

	/** data string to be sent */
	private final String imageData;

	/** Recipient JID */
	private final String to;

	/** text sent as message body together with image */
	private final String text;

	/** Semaphore which is signaled when this task is done */
	private final Semaphore doneSignal;

	/**
	 * Instantiates new sending task
	 * 
	 * @param conn
	 *            xmpp connection client
	 * @param semaphore
	 *            done semaphore which this creator waits for
	 * @param jid
	 *            recipient
	 * @param data
	 *            data string to be sent
	 * @param text
	 *            text sent as message body together with image
	 */
	ImageSendTask(XmppClient conn, Semaphore semaphore, String jid,
			String data, String text) {
		this.connection = conn;
		this.doneSignal = semaphore;
		this.to = jid;
		this.imageData = data;
		this.text = text;

	}

	/**
	 * @see Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			// Holding the shared lock keeps the whole stanza contiguous on the TLS stream, so
			// writes from other tasks cannot interleave inside it.
			synchronized (XmppClient.lock) {
				// Returning here still runs the finally block, so the waiting creator is released.
				if (myservice.alarmScheduled) {
					return;
				}

				String sendString = "<message type='chat' to='" + escapeXml(to)
						+ "' from='" + connection.jid + "'>";
				connection.tlsOutput.write(sendString.getBytes());
				sendString = "";
				sendString += "<imageattach xmlns='urn:imattach'>";
				connection.tlsOutput.write(sendString.getBytes());
				// Activity time is set once the header is written, before the image payload.
				connection.lastActivityTime = System.currentTimeMillis();

				// A null image produces an empty imageattach element, and the body is still sent.
				if (imageData != null) {
					int len;
					int offset = 0;
					int piece = 4 * 1000;
					int pauseAfter = 50 * 1000;

					byte byteImageData[] = imageData.getBytes();

					//adjust chunk if image is very large
					if (byteImageData.length > 50 * 1000) {
						piece = 1 * 1000;
					}

					len = byteImageData.length;
					while (offset < byteImageData.length) {
						// The final piece, of at most one piece size, is written in the else
						// branch and ends the loop.
						if (len > piece) {
							connection.tlsOutput.write(byteImageData, offset,
									piece);
							offset += piece;
							len -= piece;
							//pause between sending large images
							if ((offset % pauseAfter == 0)) {
								Thread.sleep(100);
							}

						} else {
							connection.tlsOutput.write(byteImageData, offset,
									len);
							offset += len;
						}
					}
				}

				sendString = "";
				sendString += "</imageattach>";
				connection.tlsOutput.write(sendString.getBytes());
				sendString = "";
				// The body text follows the attachment and is escaped. A null text is sent as the
				// text "null".
				sendString += "<body>" + escapeXml(text) + "</body>";
				sendString += "</message>";
				connection.tlsOutput.write(sendString.getBytes());

			}
		} catch (SocketException se) { //assume connection is dead
			se.printStackTrace();
			connection.notifyDisconnected();
		} catch (IOException ioe) { //assume connection is dead
			ioe.printStackTrace();
			connection.notifyDisconnected();

		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		} finally {
			// Always released, so the creator waiting on the semaphore never blocks on a return or
			// a failure.
			doneSignal.release(1);
		}

	}

	/**
	 * Escapes a value for use as XML character data or attribute value.
	 */
	private static String escapeXml(Object value) {
		return PlaceSendTask.escapeXml(value);
	}

}
