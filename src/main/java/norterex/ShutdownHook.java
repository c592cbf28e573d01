/*
 * Shutdown thread that logs around a subclass's execute and tolerates repeated start calls.
 */
package norterex;

public abstract class ShutdownHook extends Thread {
    private boolean started;

    protected abstract void execute();

    protected ShutdownHook(String name) {
        super(name);
    }

    /**
     * Later calls become no-ops, so runHooks and the JVM can both start a hook without
     * IllegalThreadStateException.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            ShutdownHooks.getLogger().info("Started hook " + this.getName());
            super.start();
        }
    }

    public void run() {
        Logger2 log = ShutdownHooks.getLogger();
        log.info("Running hook " + this.getName());
        this.execute();
        log.info("Ran hook " + this.getName());
    }
}
