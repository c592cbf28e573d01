/*
 * Confirm action that ends the JVM with exit status 21 once confirmed.
 */
package norterex;

class ExitOnCancel extends ConfirmOrDeclineAction {

    final UpdateWindow owner;

    ExitOnCancel(UpdateWindow owner) {
        this.owner = owner;
    }

    @Override
    protected void onConfirmed() {
        System.exit(21);
    }
}
