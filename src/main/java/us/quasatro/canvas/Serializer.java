package us.quasatro.canvas;

import android.os.Handler;

/**
 * Runs the native load and save on a new thread and hands results back through a Handler made on
 * the calling thread.
 */
public class Serializer {
    public interface SessionLoadListener {
        void onFinished(boolean success, Session session);
    }

    public interface SessionSaveListener {
        void onFinished(boolean success);
    }

    private static native void load(String sessionId, String context, SessionLoadListener listener);

    private static native void save(String sessionId, long sessionHandle, boolean flag, SessionSaveListener listener);

    public static void loadSession(final String sessionId, final String context, final SessionLoadListener listener) {
        // Handler() binds to the caller's looper, so this method must be called from a thread that
        // has one, normally the main thread.
        Handler mainHandler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Serializer.load(sessionId, context, new SessionLoadListener() {
                    @Override
                    public void onFinished(final boolean success, final Session session) {
                        // The native callback may fire on the worker thread, so the result is
                        // reposted to keep listener code on the caller's thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinished(success, session);
                            }
                        });
                    }
                });

            }
        }).start();
    }

    /**
     * The first argument is named context here but fills the native sessionId slot.
     */
    public static void saveSession(final String context, final Session session, final boolean flag, final SessionSaveListener listener) {
        Handler mainHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The session handle is read on the worker thread, so the session must stay
                // reachable until the save finishes.
                Serializer.save(context, session.getHandle(), flag, new SessionSaveListener() {
                    @Override
                    public void onFinished(final boolean success) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinished(success);
                            }
                        });
                    }
                });
            }
        };

        Thread thisThread = new Thread(runnable);
        thisThread.start();
    }
}
