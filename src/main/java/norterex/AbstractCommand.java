/*
 * Base for commands that run in a fixed order: run calls prepare, replaces a null listener with
 * ProgressListener2.NONE, then calls finish, which flushes the repository caches when flushAfter
 * is set (the default) and then calls execute.
 */
package norterex;

public abstract class AbstractCommand {

    protected final GitSvnRepository repository;
    protected boolean flushAfter;

    public AbstractCommand(GitSvnRepository repository) {
        this.setFlushAfter(true);
        // setup runs before repository is assigned, so overrides must not use it.
        this.setup();
        this.repository = repository;
    }

    public void run(ProgressListener2 listener) {
        this.prepare();
        if (listener == null) {
            listener = ProgressListener2.NONE;
        }
        this.finish(listener);
    }

    public void finish(ProgressListener2 listener) {
        if (this.flushAfter) {
            this.repository.flushCaches();
        }
        this.execute(listener);
    }

    protected void setup() {
    }

    protected abstract void prepare();

    protected abstract void execute(ProgressListener2 listener);


    public void setFlushAfter(boolean flushAfter) {
        this.flushAfter = flushAfter;
    }
}
