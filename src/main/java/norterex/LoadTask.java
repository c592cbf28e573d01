package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * {@code LoadTask} is a {@link UiAction} opening a dialog with the group's title and passing its result to the group.
 */
public final class LoadTask extends UiAction {

    final EditorGroup group;
    private final DialogParent parent;

    /**
     * Constructs a {@code LoadTask} associated with an {@link EditorGroup}.
     *
     * @param group   the EditorGroup associated with this action
     * @param parent the parent of the dialog
     */
    public LoadTask(@NotNull final EditorGroup group, @NotNull final DialogParent parent) {
        this.group = group;
        this.parent = parent;
    }

    @Override
    protected boolean canEnable() {
        // The enabled state is a fixed flag and does not depend on the group.
        return TextEditorPane.DEFAULT_FLAG;
    }

    @Override
    protected void executeAction() {
        final String title = group.getTitle();
        // The dialog is prefilled with the group's title; LoadCompletion applies the entered text.
        final TextInputDialog exitCode = new TextInputDialog(title, parent);
        exitCode.show(new LoadCompletion(this, exitCode));
    }
}
