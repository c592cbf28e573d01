/*
 * Routes the two buttons of the checkout-or-log dialog: the primary button runs the item's
 * checkout action and the secondary runs its log fallback.
 */
package norterex;

class CommitOpenLogDialogListener extends TwoOptionHandler {
    final CommitOpenLogItem parentItem;

    CommitOpenLogDialogListener(CommitOpenLogItem parentItem) {
        this.parentItem = parentItem;
    }

    @Override
    protected void onPrimary() {
        this.parentItem.selection.performWithoutWidget();
    }

    @Override
    protected void onSecondary() {
        this.parentItem.fallbackAction.performWithoutWidget();
    }
}
