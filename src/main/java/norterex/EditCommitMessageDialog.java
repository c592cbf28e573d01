/*
 * Shows a validated dialog whose commit-message editor is prefilled with a given message, and
 * keeps the edited text once the user affirms. The editor control comes from the supplied
 * TextOption, and getMessage returns the original text until affirmation replaces it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class EditCommitMessageDialog extends ValidatedDialog {
    private final TextOption messageEditor;
    private final Settings settings;
    private String message;

    public EditCommitMessageDialog(@NotNull String message, TextOption messageEditor, @NotNull Settings settings, @NotNull WindowStateProvider windowState, @NotNull DialogParent parent) {

        super(268437616, EditCommitTexts.editTitle(), EditCommitTexts.editDescription(), parent);
        this.message = message;
        this.messageEditor = messageEditor;
        this.settings = settings;
        this.setTitle(EditCommitTexts.name());
        // Window state is kept under the key git.commit.editMessage.
        this.setSettings("git.commit.editMessage", 600, windowState);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        Control control = this.messageEditor.createCheckingControl(this.getLog(), this.settings, parent);
        this.messageEditor.attachTo(layout);
        this.messageEditor.setMessage(this.message);
        return control;
    }

    @Override
    protected void onAffirmation() {
        // Reads the editor before the base class finishes affirmation, so getMessage reflects the
        // edit afterwards.
        this.message = this.messageEditor.getMessage();
        super.onAffirmation();
    }

    public String getMessage() {
        return this.message;
    }
}
