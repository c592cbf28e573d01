package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * {@code ApplyCharacterAction} is a {@link UiAction} providing {@link FindReplaceDialog}s in the context of the
 * {@link EditorPane} associated with an {@link EditorGroup}.
 */
public final class ApplyCharacterAction extends SelectionActionBase {
    private final EditorGroup group;
    private final DialogParent parent;
    private final SearchStateProvider provider;

    /**
     * Constructs a new {@code ApplyCharacterAction} related to an {@link EditorPane} of an {@link EditorGroup}.
     *
     * @param group    {@link EditorGroup} associated with this {@code ApplyCharacterAction}
     * @param provider {@link SearchStateProvider} providing the requiring search data.
     * @param parent   {@link DialogParent} acting as the parent of the dialog
     */
    public ApplyCharacterAction(@NotNull final EditorGroup group, @NotNull final SearchStateProvider provider, @NotNull final DialogParent parent) {
        super(group);
        this.provider = provider;
        this.parent = parent;
        this.group = group;

        // Listening to the group keeps the enabled state current as the editor changes.
        group.addGroupListener(this);
        refreshEnabled();
    }

    @Override
    protected boolean accepts(final EditorPane pane) {
        return pane.getDetails() == SelectionMode.CHARACTERS;
    }

    @Override
    protected void perform(final EditorPane pane) {
        // Uses the group's current editor rather than the pane passed in; the dialog result is
        // discarded through OptionHandler.DUMMY.
        final EditorPane textEditorPane = group.getEditor();
        (new FindReplaceDialog(true, textEditorPane, provider, parent)).show(OptionHandler.DUMMY);
    }
}
