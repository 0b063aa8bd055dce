/*
 * Repeatedly asks actv5.session for one contact's location, sleeping actv5.userInfo.getTimeout()
 * milliseconds between requests, until something throws.
 */
package cynotor.immnavigator;

final class PollingRunnable implements Runnable {
                private final String jid;
                final MapViewIM activity; 

                PollingRunnable(MapViewIM activity, String jid) {
                    super();
                    this.activity = activity;
                    this.jid = jid;
                }

                @Override
                public final void run() {
                    try {
                        // The loop has no exit condition; interrupting the thread makes sleep
                        // throw InterruptedException, and that or any other exception ends run
                        // silently.
                        do {
                            actv5.session.requestLocation(jid);
                            Thread.sleep(actv5.userInfo.getTimeout());
                        } while (true);
                    } catch (Exception exception) {
                        return;
                    }
                }
            }
