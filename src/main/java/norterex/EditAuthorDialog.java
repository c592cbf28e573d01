/*
 * Dialog with a single UserIdentityEditor for a commit author's name and e-mail. The author field
 * starts as the prefill pair, or null. createContent builds the editor and prefills it from that
 * pair. onAffirmation replaces the pair with the editor's value, and getAuthor returns it.
 * getAuthor throws while the pair is still null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class EditAuthorDialog extends ValidatedDialog {
    private final UserIdentityEditor authorPanel = new UserIdentityEditor();

    /**
     * Holds the prefill pair until affirmation, then the edited pair. It is read by createContent
     * and by getAuthor.
     */
    private BlockSplit author;

    public EditAuthorDialog(@org.jetbrains.annotations.Nullable final BlockSplit author, @org.jetbrains.annotations.NotNull final DialogParent resources,
                            final WindowStateProvider settings) {
        super(268437616, "Edit commit author", "Enter the new commit author and its email address.", null, resources);
        if (resources == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.author = author;
        this.setTitle("Edit Author");
        this.affirmativeAction().setName("Set Author");
        this.setSettings("editAuthor", 300, 100, settings);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    protected Control createContent(@org.jetbrains.annotations.NotNull final Composite parent) {
        if (parent == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final UserIdentityEditor user = this.authorPanel;
        final Control result = user.createControl(this.getLog(), parent);
        // With no prefill pair the editor keeps whatever fields it starts with.
        if (this.author != null) {
            user.setValue((String) this.author.getFirst(), (String) this.author.getSecond());
        }
        if (result == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    public void onAffirmation() {
        // The editor is read before delegating to the base class, so the edited pair is stored
        // before the base affirmation handling runs.
        this.author = this.authorPanel.getValue();
        super.onAffirmation();
    }

    /**
     * Throws IllegalStateException while no pair is stored, that is, with no prefill and before
     * affirmation.
     */
    @org.jetbrains.annotations.NotNull
    public BlockSplit getAuthor() {
        final BlockSplit result = this.author;
        if (result == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }
}
