package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * {@code ReplaceAllAction} is a {@link UiAction} opening a {@link ReplaceDialog} for the pane and moving the caret
 * according to the entered value.
 */
public final class ReplaceAllAction extends SelectionActionBase {
    private final DialogParent parent;

    /**
     * Constructs a {@code ReplaceAllAction} associated with an {@link EditorGroup}.
     *
     * @param group the EditorGroup associated with this action
     * @param parent parent {@link DialogParent}
     */
    public ReplaceAllAction(@NotNull final EditorGroup group, @NotNull final DialogParent parent) {
        // refreshEnabled runs after parent is assigned so the initial enabled state is known at
        // construction.
        super(group);
        this.parent = parent;
        refreshEnabled();
    }

    @Override
    protected boolean accepts(final EditorPane widget) {
        return true;
    }

    @Override
    protected void perform(final EditorPane widget) {
        // The dialog is seeded with the pane's current line as its starting value.
        final ReplaceDialog dialog = new ReplaceDialog(widget.getCaretLineIndex() + 1, parent);
        dialog.show(new ReplaceAllCompletion(this, widget, dialog));
    }
}
