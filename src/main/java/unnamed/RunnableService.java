/*
 * Wraps a thread. stop only interrupts it, so isRunning stays true until the thread itself exits.
 */
package unnamed;

//A script's background thread.
public class RunnableService {

    private Thread thread;

    public RunnableService(Thread thread) {
        this.thread = thread;
    }

    public boolean isRunning() {
        return this.thread.isAlive();
    }

    public void stop() {
        this.thread.interrupt();
    }
}
