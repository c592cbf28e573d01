/*
 * Answers the close prompt: the primary choice runs the solver before the follow-up action, and
 * the secondary choice runs the follow-up action right away.
 */
package norterex;

class CloseDialogListener extends TwoOptionHandler {
    final Runnable then;
    final ConflictSolveController owner;

    CloseDialogListener(ConflictSolveController owner, Runnable then) {
        this.owner = owner;
        this.then = then;
    }

    @Override
    protected void onPrimary() {
        this.owner.runSolver(then);
    }

    @Override
    protected void onSecondary() {
        this.then.run();
    }
}
