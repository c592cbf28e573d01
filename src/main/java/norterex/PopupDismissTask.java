/*
 * Shell mover that runs the given action, such as the fade-out, once the move has finished.
 */
package norterex;

class PopupDismissTask extends ShellMover {
    final Runnable action;
    final PopupMessage owner;

    PopupDismissTask(PopupMessage owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected void onMoveFinished() {
        action.run();
    }
}
