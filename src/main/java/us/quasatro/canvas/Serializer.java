/*
 * Loads and saves sessions on a new background thread and returns the result through a Handler.
 * Each public method creates the Handler on the calling thread and starts a Thread that calls the
 * native load or save. It wraps the caller's listener so the completion result is posted to that
 * Handler, which makes the listener run on the thread that made the call. That thread therefore
 * needs a Looper, because the no-argument Handler constructor binds to the current thread's
 * Looper.
 */
package us.quasatro.canvas;

import android.os.Handler;

public class Serializer {
    public interface SessionLoadListener {
        void onFinished(boolean success, Session session);
    }

    public interface SessionSaveListener {
        void onFinished(boolean success);
    }

    private static native void load(String sessionPath, String sessionId, SessionLoadListener listener);

    private static native void save(String sessionPath, long sessionHandle, boolean saveThumbnail, SessionSaveListener listener);

    public static void loadSession(final String sessionPath, final String sessionId, final SessionLoadListener listener) {
        // Created before the thread starts so it binds to the caller's Looper. Inside run() it
        // would bind to the worker thread instead.
        Handler mainHandler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Serializer.load(sessionPath, sessionId, new SessionLoadListener() {
                    @Override
                    public void onFinished(final boolean success, final Session session) {
                        // Moves the callback back to the caller's thread. The parameters are final
                        // so this Runnable can capture them.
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
     * The first argument is the folder that holds the sessions, not a session id.
     */
    public static void saveSession(final String sessionPath, final Session session, final boolean saveThumbnail, final SessionSaveListener listener) {
        Handler mainHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // session.getHandle() is read on the worker thread, so the session has to still
                // hold its handle when the thread runs.
                Serializer.save(sessionPath, session.getHandle(), saveThumbnail, new SessionSaveListener() {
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
