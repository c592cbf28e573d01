/*
 * Abstract holder for the commit message editor in a dialog, with optional insert-text items
 * supplied by subclasses through collectItems. Either createControl or createCheckingControl must
 * run first. Both build the editor, the item button or menu, and an info label, and most other
 * methods use that editor. Two flags are shared state: modified is set on the first editor change
 * and read by getErrorMessage, and setInCode is set by setMessage, cleared by any caret move, and
 * read by InsertTextItem.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextOption {
    private final ChangeStatus2 settings;
    private final DialogParent context;
    private CommitMessageField editor;
    private Button extraButton;
    private List items;
    private boolean modified;
    private boolean setInCode;
    
    protected abstract boolean isCommitAllowed();
    
    protected abstract List collectItems(TextOption option, List tooltips, @Nullable Settings settings);

    protected TextOption(@NotNull ChangeStatus2 settings, @NotNull DialogParent context) {
        this.settings = settings;
        this.context = context;
    }
    
    @Nullable
    public String getErrorMessage() {
        // A present message means no error. Otherwise the prompt is returned only after the editor
        // has changed; before that an empty string still marks the field as invalid.
        if (getMessage() != null) return null;
        return modified ? "Enter a commit message describing (the reason for) the commit." : "";
    }
    
    @NotNull
    public final Control createCheckingControl(@NotNull CheckingEditorRegistry checking, @Nullable Settings settings, @NotNull Composite composite) {
        Control control = buildControl(null, false, settings, composite);
        checking.registerCheckingEditor(editor, checkingEditor -> {
            String s = getErrorMessage();
            if (s != null) {
                // A blank error string becomes a validation failure with no text, so an untouched
                // editor fails the check without a message.
                if (TextUtils.isNullOrBlank(s)) {
                    throw new ValidationException2();
                }
                throw new ValidationException2(s);
            }
        });
        return control;
    }

    @NotNull
    public final Control createControl(@NotNull ObjectSupplier rd, @Nullable Settings settings, @NotNull Composite composite) {
        Control control = buildControl(rd, true, settings, composite);
        return control;
    }

    public final void attachTo(@NotNull MnemonicAssigner r) {
        editor.applyStyle(r);
        if (extraButton != null) r.addButton(extraButton);
    }

    public final void addEditorListener(@NotNull EditorListener editorListener) {
        editor.addListener(editorChange -> {
            // modified is set before the listener runs, so the listener already sees
            // getErrorMessage return the full prompt.
            modified = true;
            editorListener.editorChanged(editorChange);
        });
    }

    public final void setEditorEnabled(boolean enabled) {
        if (extraButton != null) extraButton.setEnabled(enabled);
        editor.setEnabled(enabled);
    }

    @Nullable
    public String getMessage() {
        return editor.getTextOrNull();
    }

    public void setMessage(@Nullable String s) {
        editor.setValue(s);
        // The flag is set after setValue, so a caret event raised while the text is replaced
        // cannot clear it.
        setInCode = true;
    }

    /**
     * Shows the hint as the editor's label in place of the default one; the control must have been
     * created.
     */
    public void setHint(@NotNull String hint) {
        editor.setLabelText(hint);
    }

    public final void initMessage(@NotNull String s) {
        setMessage(s);
        reset();
    }

    protected void selectLine(int i) {
        editor.selectLine(i);
    }

    protected void attachCaretListener(CommitMessageField commitField) {
        commitField.getEditorText().addCaretListener(new CaretListener() {
            @Override
            public void caretMoved(CaretEvent e) {
                // Any caret move, by the user or by code, ends the replace-all behaviour of
                // InsertTextItem.insertText.
                setInCode = false;
            }
        });
    }

    public final void reset() {
        editor.reset();
    }

    /** Moves the keyboard focus into the message text. */
    public final void focus() {
        editor.getEditorText().setFocus();
    }

    StyledText getStyledText() {
        return editor.getEditorText();
    }

    boolean isSetInCode() {
        return setInCode;
    }

    public void refreshItems() {
        if (items != null) {
            for (Object item : items) {
                // Null entries are skipped here; buildControl turns them into refreshDirty calls
                // on the menu.
                InsertTextItem insertItem = (InsertTextItem) item;
                if (insertItem != null) insertItem.performAction();
            }
        }
    }

    public void addListener(int i, Listener listener) {
        editor.getEditorText().addListener(i, listener);
    }

    private Control buildControl(
            @Nullable ObjectSupplier rd,
            boolean z,
            @Nullable Settings settings,
            @NotNull Composite composite) {
        Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
        editor = new CommitMessageField("Commit Message", true, 300, this.settings, context, composite1);
        attachCaretListener(editor);
        // Only createControl passes a supplier, so the checking variant has no excluded words for
        // spell check or completion.
        if (rd != null) editor.setExcludedWords(rd);
        List tooltips = new ArrayList();
        // collectItems may add tooltip strings to the list it is given; those decide whether the
        // info label is shown.
        items = collectItems(this, tooltips, settings);
        // One item becomes a plain button and several become a menu button; with none, extraButton
        // stays null and no button is placed.
        if (items.size() == 1) {
            extraButton = ActionWidgets.createButton((UiAction) items.get(0), composite1);
        } else if (items.size() > 1) {
            MenuButton wa = new MenuButton("Select");
            MenuBuilder vn = new MenuBuilder(false, composite1.getShell());
            for (Object item : items) {
                InsertTextItem insertItem = (InsertTextItem) item;
                if (insertItem == null) {
                    vn.refreshDirty();
                } else {
                    vn.addNonDefault(insertItem);
                }
            }
            wa.setMenu(vn.getMenu());
            extraButton = wa.createButton(composite1);
        }
        Label label = WidgetFactory.createImageLabel(IconRegistry.getInfoSmallIcon(), composite1);
        label.setVisible(tooltips.size() > 0);
        StringBuilder builder = new StringBuilder();
        for (Object tooltip : tooltips) {
            String str = (String) tooltip;
            builder.append(str);
            builder.append("\n");
        }
        // Tooltips are joined one per line, and trim removes the final newline.
        label.setToolTipText(builder.toString().trim());
        // The first five columns are scaled, growing, scaled, padding and scaled; label, info icon
        // and button sit in columns 0, 2 and 4 of the first row, and the editor text spans all
        // five in a scaled row below.
        GridLayoutHelper h = GridLayoutHelper.createGrid(composite1);
        h.addColumnScaled();
        h.addColumnGrow(100);
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnScaled();
        if (z) h.addColumnFixed();
        int c = h.addRowFixed();
        h.placeFull(editor.getLabelControl(), c, 0, 1, 1, false, true, true, true);
        h.placeFull(label, c, 2, 1, 1, false, true, false, true);
        if (extraButton != null) h.placeFull(extraButton, c, 4, 1, 1, false, true, false, true);
        h.addColumnFixed();
        h.placeSpan(editor.getEditorText(), h.addRowScaled(), 0, 1, 5);
        return composite1;
    }
}
