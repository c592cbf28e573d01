/*
 * Confirmation dialog for replacing a remote branch whose push action stays disabled until the
 * user ticks an extra "Overwrite remote changes" checkbox.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class OverwriteRemoteDialog extends CheckboxDialog {
    private CheckboxField overwriteCheckBox;

    OverwriteRemoteDialog(final String caption, final String title, final String subtitle, final String actionText,
                          final boolean defaultToAction, final String mayRemember, final DialogParent parent) {
        super(caption, title, subtitle, actionText, defaultToAction, mayRemember, parent);
    }

    @Override
    protected Control createDialogArea(final Composite parent, final int defaultEffects, final MnemonicAssigner ma) {
        final Composite comp = WidgetFactory.createOutlinedComposite(parent);
        final Control nicer = super.createDialogArea(comp, defaultEffects, ma);
        (this.overwriteCheckBox = new CheckboxField("Overwrite remote changes", comp)).applyStyle(ma);
        // The push button starts disabled even though the dialog defaults to the action. The
        // listener then keeps it enabled exactly while the box is checked.
        this.getAffirmativeAction().setEnabledByUser(false);
        this.overwriteCheckBox.addListener(w -> this.getAffirmativeAction().setEnabledByUser(this.overwriteCheckBox.isChecked()));
        final GridLayoutHelper helper = GridLayoutHelper.createGrid(comp);
        helper.addColumnSpacing();
        helper.addColumnGrow();
        helper.addRowFixed();
        helper.placeSpan(nicer, 0, 0, 1, 2);
        helper.addColumnFixed();
        helper.placeEntrySpan(this.overwriteCheckBox, helper.addRowScaled(), 0, 1, 2);
        return comp;
    }
}
