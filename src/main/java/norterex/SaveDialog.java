/*
 * A dialog that asks which files to save, with one checkbox per SaveOption. Subclasses implement
 * onSave, which the Save button runs. They register options with addOption before the content is
 * built, because createContent only makes checkboxes for options already listed. The dialog
 * listens to its own checkboxes: each change calls updateSaveEnabled, which enables Save only
 * while at least one option is checked.
 */
package norterex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class SaveDialog extends OptionDialog implements EditorListener {
    /**
     * When set, a Discard Changes button is added next to Save.
     */
    private final boolean discardable;
    private final List entries = new LinkedList();
    private final UiAction saveAction;

    protected SaveDialog(boolean allowUpdateIte, @NotNull DialogParent parent) {
        super(2144, "Save file changes", "Decide which file content to save.", CompareSettingsImages.getSaveIcon(), parent);
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        } else {
            this.discardable = allowUpdateIte;
            this.setTitle("Save Changes");
            // Kept in a field so that updateSaveEnabled can enable or disable it later.
            this.saveAction = new SaveAction(this, "Save", 2);
        }
    }

    protected abstract void onSave();

    @Override
    public final void editorChanged(@NotNull CheckableEditor editor) {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            this.updateSaveEnabled();
        }
    }

    @Override
    @NotNull
    protected final Control createContent(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            Composite optionsTab = WidgetFactory.createOutlinedComposite(parent);
            GridLayoutHelper optionsTabHelper = GridLayoutHelper.createGrid(optionsTab);
            optionsTabHelper.addColumnWeighted();
            // Every option after the first also adds a fixed column. Each checkbox is placed at
            // column 0 of a new fixed row, so the options stack vertically.
            boolean first = true;
            Iterator iterator = this.entries.iterator();

            while(iterator.hasNext()) {
                SaveOption entry = (SaveOption)iterator.next();
                // Passing this makes the dialog the checkbox's listener, which drives
                // editorChanged.
                CheckboxField cb = entry.createControl(this, optionsTab);
                cb.applyStyle(this.layout);
                if (!first) {
                    optionsTabHelper.addColumnFixed();
                }

                optionsTabHelper.placeEntry(cb, optionsTabHelper.addRowFixed(), 0);
                first = false;
            }

            if (optionsTab == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
            } else {
                return optionsTab;
            }
        }
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        if (shell == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            // isSelected asserts that each option's checkbox exists, so the controls must be
            // created by the time this runs.
            super.populateShell(shell);
            this.updateSaveEnabled();
        }
    }

    @Override
    protected final void populate(@NotNull ButtonBar buttonBar) {
        if (buttonBar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            Button saveButton = buttonBar.addButton(this.saveAction, ButtonRole.AFFIRMATION);
            // Discard is added only for discardable dialogs, and Cancel uses id -1.
            Button discardButton = this.discardable ? buttonBar.addButton(new OptionAction(this, "Discard Changes", 2), ButtonRole.AFFIRMATION_DANGEROUS) : null;
            buttonBar.addButton(new OptionAction(this, DialogStrings.getCancel(), -1), ButtonRole.CANCEL);
            // Save and Discard are registered with the layout only when both exist.
            if (discardButton != null) {
                this.layout.addButton(saveButton);
                this.layout.addButton(discardButton);
            }

            this.setDefaultButton(saveButton);
        }
    }

    /**
     * Options keep insertion order, which is also the order of their checkboxes.
     */
    protected final SaveOption addOption(String text, boolean enable, boolean unselectC, String tooltip) {
        SaveOption entry = new SaveOption(text, enable, unselectC, tooltip);
        this.entries.add(entry);
        return entry;
    }

    /**
     * Stops at the first checked option. With no options, Save stays disabled.
     */
    private void updateSaveEnabled() {
        boolean enabled = false;
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            SaveOption entry = (SaveOption)iterator.next();
            if (entry.isSelected()) {
                enabled = true;
                break;
            }
        }

        this.saveAction.setEnabledByUser(enabled);
    }

    /**
     * Builds the checkbox text. ("Left", "read-only") gives "Left file (read-only)", and a null or
     * empty description gives just "Left file".
     */
    static String describeFile(String name, String description) {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(" file");
        if (!TextUtils.isNullOrEmpty(description)) {
            sb.append(" (");
            sb.append(description);
            sb.append(")");
        }

        return sb.toString();
    }

}
