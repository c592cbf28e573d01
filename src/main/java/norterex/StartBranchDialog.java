package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Start dialog that also offers to fetch the base branch before the new branch is forked. The
 * choice is remembered in the settings under the given key; while fetching is not possible the
 * option is unchecked and disabled.
 */
public abstract class StartBranchDialog extends AbstractStartDialog {
    private final String fetchText;
    private final Settings settings;
    private final String fetchKey;
    private final boolean canFetch;
    private CheckboxField fetchCheckbox;
    /**
     * Whether fetching was chosen; set together with savedName when the dialog is confirmed.
     */
    protected boolean fetchSelected;

    protected StartBranchDialog(String namePrefix, Set existingNames, ValueHolder2 defaultNameProvider,
                                String fallbackName, String branchType, String typeName, String hint,
                                String fetchText, Settings settings, String fetchKey, boolean canFetch,
                                Image icon, WindowStateProvider state, DialogParent owner) {
        super(namePrefix, existingNames, defaultNameProvider, fallbackName, branchType, typeName, hint, icon, state, owner);
        this.fetchText = fetchText;
        this.settings = settings;
        this.fetchKey = fetchKey;
        this.canFetch = canFetch;
    }

    @Override
    protected void createNameField(Composite parent) {
        super.createNameField(parent);
        this.fetchCheckbox = new CheckboxField(this.fetchText, parent);
        this.fetchCheckbox.setChecked(this.canFetch && this.settings.getBoolean(this.fetchKey, false));
        this.fetchCheckbox.setEnabled(this.canFetch);
    }

    @Override
    protected void applyNameLayout(MnemonicAssigner mnemonics) {
        super.applyNameLayout(mnemonics);
        this.fetchCheckbox.applyStyle(mnemonics);
    }

    @Override
    protected void layoutControls(GridLayoutHelper layout) {
        super.layoutControls(layout);
        layout.placeEntry(this.fetchCheckbox, layout.addRowFixed(), 0);
    }

    @Override
    protected void onDispose() {
        this.fetchSelected = this.fetchCheckbox.isChecked();
        // Only a choice the user could make is remembered.
        if (this.canFetch) {
            this.settings.setBoolean(this.fetchKey, this.fetchSelected);
        }
        super.onDispose();
    }
}
