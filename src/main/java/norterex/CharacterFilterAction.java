package norterex;

/**
 * {@code CharacterFilterAction} is a {@link UiAction} selecting all text of a pane whose selection mode is
 * {@link SelectionMode#CHARACTERS}.
 */
public final class CharacterFilterAction extends SelectionActionBase {

    /**
     * Enabled only for panes whose selection mode is CHARACTERS.
     */
    public CharacterFilterAction(final EditorGroup group) {
        super(group);
    }

    @Override
    protected boolean accepts(final EditorPane widget) {
        return widget.getDetails() == SelectionMode.CHARACTERS;
    }

    @Override
    protected void perform(final EditorPane widget) {
        widget.selectAll();
    }
}
