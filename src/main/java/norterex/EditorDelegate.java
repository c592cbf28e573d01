package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Font holder that forwards its settings to a text editor and notifies group listeners.
 */
public class EditorDelegate extends FontHolder {
    /**
     * Holds GroupChangeListener instances; it is typed raw, so fireGroupChanged casts it.
     */
    private final List groupListeners = new ArrayList();
    private final TextEditorPane editor;
    private final NameFormatter nameFormatter;
    private String groupName;
    private boolean customNameSet;

    /** Creates a delegate for the given editor. */
    public EditorDelegate(TextEditorPane editor, NameFormatter nameFormatter) {
        super(editor.getDisplay());

        this.editor = editor;
        this.nameFormatter = nameFormatter;
        // Every caret move and focus gain tells group listeners that this editor may now be the
        // active member.
        editor.addCaretMovedListener((CaretListener) (caretLine, caretColumn, offset) -> fireGroupChanged());

        Listener listener = event -> {
            if (event.type == SWT.FocusIn) {
                fireGroupChanged();
            } else if (event.type == SWT.Dispose) {
                // The delegate follows the editor's lifetime and disposes itself with the control.
                dispose();
            }
        };
        editor.getStyledText().addListener(SWT.FocusIn, listener);
        editor.getStyledText().addListener(SWT.Dispose, listener);
    }

    /** Applies the font to the editor. */
    @Override
    protected void applyFont(@NotNull Font font) {
        editor.setTextFont(font);
    }

    /** Passes the tab width to the editor. */
    @Override
    public final void scrollToLine(int tabWidth) {
        editor.setTabWidth(tabWidth);
    }

    /** Passes the indent to the editor. */
    @Override
    public final void selectLine(int indent) {
        editor.setIndent(indent);
    }

    /** Passes the flag to the editor's marker visibility. */
    @Override
    public void setEditable(boolean editable) {
        editor.setMarkerVisible(editable);
    }

    /** Reapplies the editor style. */
    public final void reapplyStyle() {
        editor.reapplyStyle();
    }

    /** Returns the editor. */
    @Override
    @NotNull
    public final EditorPane getEditor() {
        return editor;
    }

    /** Adds a group listener. */
    @Override
    public final void addGroupListener(@NotNull GroupChangeListener listener) {
        groupListeners.add(listener);
    }

    /** Reapplies the name unless a custom title was set, then the style. */
    @Override
    public final void refresh() {
        applyName(false);

        reapplyStyle();
    }

    /** Returns the editor's source name. */
    @Override
    @Nullable
    public String getTitle() {
        return editor.getSourceName();
    }

    /** Sets a custom source name. */
    @Override
    public void setTitle(@Nullable String title) {
        // From now on a refresh keeps this title; only setGroupName clears the flag.
        customNameSet = true;
        editor.setSourceName(title);
        editor.reapplyStyle();
    }

    @Override
    public boolean isDisposed() {
        return editor.isDisposed();
    }

    /** Sets the group name and applies the formatted name. */
    public void setGroupName(String groupName) {
        this.groupName = groupName;

        applyName(true);
    }

    private void applyName(boolean force) {
        if (force) {
            // A forced call discards a custom title so the group name takes effect.
            customNameSet = false;
        } else if (customNameSet) {
            return;
        }
        String name = nameFormatter.findLanguage(groupName);

        editor.setSourceName(name);
    }

    private void fireGroupChanged() {
        for (GroupChangeListener listener : (List<GroupChangeListener>) groupListeners) {
            listener.notifyGroupChanged(this);
        }
    }
}
