package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * {@code DiffAction} is a {@link SelectionActionBase} that undoes the last edit of the active pane
 * of the associated {@link EditorGroup}: {@link EditorPane#isModified()} tells whether there is an
 * edit to undo and {@link EditorPane#scrollToCaret()} undoes it.
 */
public final class DiffAction extends SelectionActionBase {

    /**
     * Constructs a new {@code DiffAction} associated with an {@link EditorGroup}.
     *
     * @param group the EditorGroup associated with this action
     */
    public DiffAction(@NotNull final EditorGroup group) {
        super(group);
    }

    @Override
    protected boolean accepts(final EditorPane pane) {
        // Enabled only while the pane has an edit to undo.
        return pane.isModified();
    }

    @Override
    protected void perform(final EditorPane pane) {
        pane.scrollToCaret();
    }
}
