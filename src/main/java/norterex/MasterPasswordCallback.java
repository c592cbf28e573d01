/*
 * Runs the given runnable once the master password prompt ends, whether the password was entered
 * or the prompt was cancelled, so the deferred work goes ahead either way; only the log message
 * differs.
 */
package norterex;

class MasterPasswordCallback
        extends ChangeSink {

    final Runnable runnable;
    final MainController owner;

    MasterPasswordCallback(MainController owner, Runnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public void onSuccess() {
        MainController.log.info("Master password entered");
        runnable.run();
    }

    @Override
    public void onFailure() {
        MainController.log.info("Master password cancelled - continue anyway");
        runnable.run();
    }
}
