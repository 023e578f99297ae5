package common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the thread of a handler.
 */
public class Threads {

    /**
     * Runs the task right away when called on the handler's thread, else posts it there.
     */
    public static void runOn(Handler handler, Runnable task) {
        // On the handler's own thread, the task has finished before runOn returns; from any other
        // thread, it runs later.
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
