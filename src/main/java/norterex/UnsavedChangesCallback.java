/*
 * Handler for the unsaved-changes prompt: the primary button saves and then runs the continuation,
 * while the secondary one runs it straight away without saving.
 */
package norterex;

class UnsavedChangesCallback extends TwoOptionHandler {
    final Runnable runnable;
    final UnsavedChangesController controller;

    UnsavedChangesCallback(final UnsavedChangesController controller, final Runnable runnable) {
        this.controller = controller;
        this.runnable = runnable;
    }

    @Override
    protected void onPrimary() {
        this.controller.saveAndContinue(this.runnable);
    }

    @Override
    protected void onSecondary() {
        this.runnable.run();
    }
}
