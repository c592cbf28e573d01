/*
 * Routes the answers of a two-option dialog to two callbacks: the primary answer runs onNew, the
 * secondary runs onExisting.
 */
package norterex;

final class ChoiceDialogListener extends TwoOptionHandler {
    final Runnable onNew;
    final Runnable onExisting;

    ChoiceDialogListener(final Runnable onNew, final Runnable onExisting) {
        this.onNew = onNew;
        this.onExisting = onExisting;
    }

    @Override
    protected void onPrimary() {
        this.onNew.run();
    }

    @Override
    protected void onSecondary() {
        this.onExisting.run();
    }
}
