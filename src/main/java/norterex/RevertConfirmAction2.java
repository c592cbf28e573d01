/*
 * Dialog callback that, once confirmed, clears the gate's dirty flag and then runs the pending
 * action.
 */
package norterex;

class RevertConfirmAction2 extends ConfirmOrDeclineAction {

  final RevertConfirmGate owner;

  final Runnable action;


  RevertConfirmAction2( RevertConfirmGate owner, Runnable delegate ) {
    super();
    this.owner = owner;
    action = delegate;
  }


  @Override
  protected void onConfirmed() {
    owner.dirty = false;
    action.run();
  }

}
