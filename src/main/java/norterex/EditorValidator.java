/*
 * Validates a set of registered editors and reports the outcome through the abstract showStatus.
 * Editors are registered through the callback from editorAdder, which attaches a shared
 * EditorChangeListener so later edits come back through editorChanged. Each run checks the changed
 * editor first, then the rest in registration order, and stops at the first ValidationException2.
 * Text-field editors marked by refreshDirty are treated differently on failure, so a field nobody
 * has touched can fail silently.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorValidator {
    /**
     * Registration order; checkEditors walks this list in that order.
     */
    private final List editors = new ArrayList();
    /**
     * Maps each registered editor to the EditorChecker given at registration.
     */
    private final Map editorStates = new HashMap();
    /**
     * Text fields filled by refreshDirty; an entry is dropped the first time its failure is
     * reported with the original exception.
     */
    private final Set dirtyEditors = new HashSet();
    private final EditorListener listener;
    boolean updatesEnabled;

    protected EditorValidator(@NotNull Shell shell) {
        this.listener = new EditorChangeListener(this, shell);
    }

    protected abstract void showStatus(@Nullable String message, boolean valid);

    public void setUpdatesEnabled(boolean updatesEnabled) {
        this.updatesEnabled = updatesEnabled;
    }

    @NotNull
    public final CheckingEditorRegistry editorAdder() {
        // Registering the same editor twice fails the assertion; text fields get finish() before
        // the listener is attached.
        CheckingEditorRegistry registrar = (editor, checker) -> {
            Assertions.check(!this.editors.contains(editor));
            AbstractTextField textField = this.asEditableEditor(editor);
            if (textField != null) {
                textField.finish();
            }

            editor.addListener(this.listener);
            this.editors.add(editor);
            this.editorStates.put(editor, checker);
        };
        return registrar;
    }

    /**
     * Unlike validateWithMessage, this reports a failure with a null message, so only the valid
     * flag reaches showStatus.
     */
    public void validateAll() {
        try {
            this.checkEditors((CheckableEditor)null);
            this.showStatus((String)null, true);
        } catch (ValidationException2 e) {
            this.showStatus((String)null, false);
        }

    }

    /**
     * Only editors registered before this call are marked; editors registered later are never
     * dirty.
     */
    public void refreshDirty() {
        this.dirtyEditors.clear();
        Iterator iterator = this.editors.iterator();

        while(iterator.hasNext()) {
            CheckableEditor editor = (CheckableEditor)iterator.next();
            AbstractTextField textField = this.asEditableEditor(editor);
            if (textField != null) {
                this.dirtyEditors.add(textField);
            }
        }

    }

    public boolean validateWithMessage(@Nullable String fallbackMessage) {
        return this.tryValidate((CheckableEditor)null, fallbackMessage);
    }

    protected void checkEditors(@Nullable CheckableEditor changedEditor) throws ValidationException2 {
        // The editor that triggered the run is checked with validateAll set to true, so its own
        // exception, with its message, is the one rethrown.
        if (changedEditor != null) {
            this.checkEditor(changedEditor, true);
        }

        Iterator iterator = this.editors.iterator();

        while(iterator.hasNext()) {
            CheckableEditor editor = (CheckableEditor)iterator.next();
            if (editor != changedEditor) {
                this.checkEditor(editor, false);
            }
        }

    }

    protected boolean isCheckable(CheckableEditor editor) {
        return editor.isEnabled();
    }

    private boolean tryValidate(@Nullable CheckableEditor changedEditor, @Nullable String fallbackMessage) {
        try {
            this.checkEditors(changedEditor);
            this.showStatus((String)null, true);
            return true;
        } catch (ValidationException2 e) {
            // Example: a checker throwing new ValidationException2() with no message, run through
            // validateWithMessage("Fill in all fields"), shows that fallback text; run through
            // editorChanged, whose fallback is null, it shows null.
            String message = e.getMessage();
            if (message == null) {
                message = fallbackMessage;
            }

            this.showStatus(message, false);
            return false;
        }
    }

    final void editorChanged(@NotNull CheckableEditor editor) {
        this.tryValidate(editor, (String)null);
    }

    @Nullable
    private AbstractTextField asEditableEditor(CheckableEditor editor) {
        return editor instanceof AbstractTextField ? (AbstractTextField)editor : null;
    }

    private void checkEditor(CheckableEditor editor, boolean validateAll) throws ValidationException2 {
        if (this.isCheckable(editor)) {
            try {
                EditorChecker checker = (EditorChecker) Assertions.checkNotNull(this.editorStates.get(editor));
                checker.checkEditor(editor);
            } catch (ValidationException2 e) {
                AbstractTextField textField = this.asEditableEditor(editor);
                if (textField != null && this.dirtyEditors.contains(textField)) {
                    // an untouched field without text fails without a message
                    if (!validateAll && textField.getTextOrNull() == null) {
                        throw new ValidationException2();
                    }

                    this.dirtyEditors.remove(textField);
                }
                throw e;
            }
        }
    }
}
