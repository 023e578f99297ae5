package app.ui;

import android.os.Handler;

/**
 * Runs tasks on a {@link Handler} and waits for them to finish.
 */
public class HandlerRunner {

    private static class WaitingRunnable implements Runnable {

        private final Handler handler;
        private final Runnable task;
        private boolean done = false;

        public WaitingRunnable(Handler handler, Runnable task) {
            this.task = task;
            this.handler = handler;
        }

        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            // This uses the handler as the same monitor postAndWait waits on. wait() releases it
            // so this block can enter.
            synchronized (handler) {
                task.run();
                done = true;
                handler.notifyAll();
            }
        }
    }

    /**
     * Posts the task to the handler and blocks the calling thread until the task has run.
     *
     * @param task the task
     */
    public static void postAndWait(Handler handler, Runnable task) {
        // This must not run on the handler's own thread, since the posted task could never run
        // while it waits. The loop also covers spurious wakeups.
        synchronized (handler) {
            WaitingRunnable waitingRunnable = new WaitingRunnable(handler, task);
            handler.post(waitingRunnable);

            while (!waitingRunnable.isDone()) {
                try {
                    handler.wait();
                } catch (InterruptedException e) {
                    // keep waiting until the task has run
                }
            }
        }
    }

}
