/*
 * Maps each update phase onto the window's step rows: the current step becomes active and every
 * earlier step in the order check, build, verify, activate, cleanup is marked done. Info and exit
 * messages go to synchronous dialogs, and errors go to the window's log-and-exit path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StepProgress implements StepCallbacks {

    final UpdateWindow owner;

    StepProgress(UpdateWindow owner) {
        this.owner = owner;
    }

    @Override
    public void showChecking() {
        owner.setActiveStep(owner.checkStep);
    }

    @Override
    public void showBuilding() {
        owner.setActiveStep(owner.buildStep, owner.checkStep);
    }

    @Override
    public void showVerifying() {
        owner.setActiveStep(owner.verifyStep, owner.buildStep, owner.checkStep);
    }

    @Override
    public void showActivating() {
        owner.setActiveStep(owner.activateStep, owner.verifyStep, owner.buildStep, owner.checkStep);
    }

    @Override
    public void showCleaning() {
        owner.setActiveStep(owner.cleanupStep, owner.activateStep, owner.verifyStep, owner.buildStep, owner.checkStep);
    }

    @Override
    public void showFinished() {
        // No step is active; check, build and verify are marked done, while activate and cleanup
        // are left as they were.
        owner.setActiveStep(null, owner.verifyStep, owner.buildStep, owner.checkStep);
    }

    @Override
    public void showInfo(@NotNull String title, @NotNull String message) {
        Dialogs.showErrorSync(owner.title, title, message, true, owner.dialogParent);
    }

    @Override
    public void reportError(@NotNull String title, @NotNull String message) {
        owner.logAndExit(title, message);
    }

    @Override
    public void showExit(@NotNull String title, @NotNull String message) {
        Dialogs.showMessageSync(owner.title, title, message, true, owner.dialogParent);
        // The process exits with status 24 only after the message dialog returns.
        System.exit(24);
    }
}
