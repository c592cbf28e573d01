/*
 * Modal comment editor that only the three factories create; they differ in title, heading and
 * button name. The text is held in a field: setText seeds it before opening, onOpened copies it
 * into the Markdown preview pane, and onAffirmation copies the pane's text back, so getCommentText
 * returns what the user confirmed. checkEditor rejects a null pane text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("deprecation")
final class CommentDialog extends ValidatedDialog implements EditorChecker {

    /**
     * Created together with the dialog, while its control is built later in createContent.
     */
    private final MarkdownPreviewPane editor = new MarkdownPreviewPane();
    private String text;

    public static CommentDialog createAddComment(
        @NotNull WindowStateProvider settings,
        @NotNull DialogParent dialogParent) {
        return new CommentDialog(
            "Add Comment",
            "Add comment",
            "Enter the text of the comment.",
            "Add",
            settings,
            dialogParent);
    }

    public static CommentDialog createReplyComment(
        @NotNull WindowStateProvider settings,
        @NotNull DialogParent dialogParent) {
        return new CommentDialog(
            "Reply To Comment",
            "Reply to selected comment",
            "Enter the text of the comment.",
            "Reply",
            settings,
            dialogParent);
    }

    public static CommentDialog createEditComment(
        @NotNull WindowStateProvider settings,
        @NotNull DialogParent dialogParent) {
        return new CommentDialog(
            "Edit Comment",
            "Edit comment",
            "Enter the text of the comment.",
            "Edit",
            settings,
            dialogParent);
    }

    private CommentDialog(
        String title,
        String heading,
        String message,
        String actionName,
        @NotNull WindowStateProvider settings,
        @NotNull DialogParent dialogParent) {

        super(
            268437616,
            heading,
            message,
            Icons.getAddCommentIcon(),
            dialogParent);

        // Window settings are kept under the key "review.comment", and 560 and 500 are passed
        // along to setSettings.
        setSettings("review.comment", 560, 500, settings);
        setTitle(title);
        // The affirmative button is renamed to Add, Reply or Edit, depending on the factory used.
        affirmativeAction().setName(actionName);
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {

        // The pane's control, labelled "Text", makes up the whole dialog content.
        Control result = editor.createControl(parent, "Text");
        editor.applyOptions(layout);
        // Registering this dialog as the checker routes validation of the pane through
        // checkEditor.
        editor.registerEditor(getLog(), this);

        return result;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        String value = this.editor.getText();
        // Only a null value fails, so an empty string passes this check.
        if (value == null) {
            throw new ValidationException2();
        }
    }

    @Override
    protected void onAffirmation() {
        // Captured before super.onAffirmation runs, so the text is already stored when the base
        // class completes the affirmation.
        text = editor.getText();
        super.onAffirmation();
    }

    @Override
    protected void onOpened() {
        super.onOpened();

        // The pane is seeded from the stored field, so setText has to be called before the dialog
        // opens for an edit to show the old text.
        editor.setText(text);
        editor.refresh();
    }

    @NotNull
    public String getCommentText() {
        // Returns whatever onAffirmation or setText stored last.
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
