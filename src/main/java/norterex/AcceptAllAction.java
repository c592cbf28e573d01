package norterex;

/**
 * {@code AcceptAllAction} is a {@link UiAction} invoking {@link EditorPane#copy()} on the editor pane.
 */
public final class AcceptAllAction extends SelectionActionBase {

    /**
     * Accepts every pane, so the action is enabled whenever the group has an editor.
     */
    public AcceptAllAction(final EditorGroup group) {
        super(group);
    }

    @Override
    protected boolean accepts(final EditorPane widget) {
        return true;
    }

    @Override
    protected void perform(final EditorPane widget) {
        widget.copy();
    }
}
