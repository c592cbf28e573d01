/*
 * Dialog for writing comment text, created by three static factories (add, reply, edit) that
 * differ only in shell title, header text and the label of the confirm button. The content is a
 * single MarkdownPreviewPane editor, and the page registers itself as that editor's checker, so
 * validation runs through checkEditor. The text field buffers the editor's contents: onOpened
 * pushes it into the pane and onLoad copies the pane's text back. setText must therefore be called
 * before the dialog opens for the text to show, and getText returns what onLoad last captured.
 * setInput shows the dialog and runs the confirmed action only for result 2.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CommentEditorPage extends RepoSelectionPanel implements EditorChecker {

    public static CommentEditorPage createAddComment(@NotNull List titleLabel, @NotNull String topic, @NotNull WindowStateProvider pullRequests, @NotNull DialogParent owner) {
        return new CommentEditorPage(titleLabel, "Add Comment", "Add " + topic + " comment", "Enter the text of the comment.", "Add Comment", pullRequests, owner);
    }

    public static CommentEditorPage createReply(@NotNull List topic, @NotNull WindowStateProvider pullRequests, @NotNull DialogParent owner) {
        return new CommentEditorPage(topic, "Reply To Comment", "Reply to selected comment", "Enter the text of the comment.", "Reply", pullRequests, owner);
    }

    public static CommentEditorPage createEditComment(@NotNull List titleLabel, @NotNull String topic, @NotNull WindowStateProvider pullRequests, @NotNull DialogParent owner) {
        return new CommentEditorPage(titleLabel, "Edit Comment", "Edit " + topic + " comment", "Enter the text of the comment.", "Edit Comment", pullRequests, owner);
    }

    private final MarkdownPreviewPane widgets = new MarkdownPreviewPane();
    private String text;

    private CommentEditorPage(
            @NotNull List requestIds,
            String shellTitle,
            String title,
            String message,
            String actionCommand,
            @NotNull WindowStateProvider pullRequests,
            @NotNull DialogParent owner) {
        super(requestIds, 268437616, title, message, Icons.getAddCommentIcon(), owner);
        // All three variants pass the same settings key and the same 560 by 500 size.
        setSettings("provider.comment", 560, 500, pullRequests);
        setTitle(shellTitle);
        // The confirm button shows the actionCommand label, for example "Reply" for createReply.
        affirmativeAction().setName(actionCommand);
    }

    @Override
    protected void buildContent(Composite parent) {
        // The editor goes in cell 0,0. The growing column and scaled row let it fill the dialog.
        Control editor = widgets.createControl(parent, "Text");
        GridLayoutHelper layout = GridLayoutHelper.createGrid(parent);
        layout.addColumnGrow();
        layout.addRowScaled();
        layout.place(editor, 0, 0);
        // Registers this page as the checker, which routes validation to checkEditor.
        widgets.registerEditor(getLog(), this);
    }

    @Override
    protected void accept(@NotNull MnemonicAssigner p) {
        super.accept(p);
        // The base class handles its own mnemonics first, then the pane applies the same assigner
        // to its controls.
        widgets.applyOptions(p);
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // Only null text fails. An empty string passes validation.
        if (widgets.getText() == null) {
            throw new ValidationException2();
        }
    }

    @Override
    protected void onLoad() {
        this.text = widgets.getText();
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        // Pushes the buffered text into the pane; this is null unless setText was called first.
        this.widgets.setText(this.text);
        this.widgets.refresh();
    }

    @Override
    protected void onRepositoryChanged(RepositoryIdentity r) {
    }

    /**
     * Opens the dialog; the action runs only when the user confirms it, which closes with option 2.
     */
    public void setInput(@NotNull ConfirmedAction action) {
        show(option -> {
            if (option == 2) {
                action.onConfirmed();
            }
        });
    }

    @NotNull
    public String getText() {
        // Reflects what the user typed only after onLoad has copied it from the pane.
        return this.text;
    }

    public void setText(String widget) {
        // Takes effect in the editor only at the next onOpened.
        this.text = widget;
    }
}
