package norterex;

/**
 * {@code CharactersOnlyAction} is a {@link UiAction} pasting into a pane whose selection mode is
 * {@link SelectionMode#CHARACTERS}.
 */
public final class CharactersOnlyAction extends SelectionActionBase {

    public CharactersOnlyAction(final EditorGroup group) {
        super(group);
    }

    @Override
    protected boolean accepts(final EditorPane widget) {
        // Paste is allowed only when the selection mode is CHARACTERS.
        return widget.getDetails() == SelectionMode.CHARACTERS;
    }

    @Override
    protected void perform(final EditorPane widget) {
        widget.paste();
    }
}
