package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * {@code ConditionalAction} is a {@link SelectionActionBase} invoking {@link EditorPane#redo()} on a pane of the
 * associated {@link EditorGroup} that has a selection.
 */
public final class ConditionalAction extends SelectionActionBase {

    /**
     * Constructs a new {@code ConditionalAction} associated with an {@link EditorGroup}.
     *
     * @param group the EditorGroup associated with this action
     */
    public ConditionalAction(@NotNull final EditorGroup group) {
        super(group);
    }

    @Override
    protected boolean accepts(final EditorPane pane) {
        // Enabled only while the pane has a selection.
        return pane.hasSelection();
    }

    @Override
    protected void perform(final EditorPane pane) {
        pane.redo();
    }
}
