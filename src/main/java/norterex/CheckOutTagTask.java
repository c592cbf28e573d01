/*
 * When the checkout chooser is confirmed, reads its selection and queues a CheckoutOperation for
 * the chosen tag with the action's tagSelection and checkoutHelper and the dialog parent, under a
 * task titled "Check Out" that uses the context's suppression store.
 */
package norterex;

class CheckOutTagTask extends ConfirmOrDeclineAction {
  final CheckoutChooserPanel checkout;
  final RepoScanner2 tag;
  final DialogParent context;
  final CheckOutTagAction action;

  CheckOutTagTask(CheckOutTagAction action, CheckoutChooserPanel dialog, RepoScanner2 scanner, DialogParent parent) {
    super();
    this.action = action;
    this.checkout = dialog;
    this.tag = scanner;
    this.context = parent;
  }

  @Override
  protected void onConfirmed() {
    TaskQueue taskQueue = this.action.context.getTaskQueue();
    CheckoutSelection selection = this.checkout.getSelection();
    taskQueue.execute(new CheckoutOperation(this.tag, selection, this.action.tagSelection, this.action.checkoutHelper, this.context), CheckoutOperation.createTask("Check Out", this.action.context.getSuppressionStore()));
  }
}
