package cynotor.immnavigator;

/**
 * Requests the contact's location again after each update interval, until the thread is
 * interrupted.
 */
final class PollingRunnable implements Runnable {
                private final String name;
                final MapViewIM activity; 

                PollingRunnable(MapViewIM mapviewim, String s) {
                    super();
                    activity = mapviewim;
                    name = s;
                }

                @Override
                public final void run() {
                    try {
                        do {
                            actv5.session.requestLocation(name);
                            Thread.sleep(actv5.userInfo.getTimeout());
                        } while (true);
                    } catch (Exception exception) {
                        return;
                    }
                }
            }
