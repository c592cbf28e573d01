/*
 * Turns editor change events into validation runs on the UI thread. While the validator has
 * updates enabled, each change is queued with Display.asyncExec and later passed to
 * EditorValidator.editorChanged, unless the shell was disposed by then.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class EditorChangeListener implements EditorListener {
    private final Display display;
    final Shell shell;
    final EditorValidator validator;

    EditorChangeListener(EditorValidator validator, Shell shell) {
        this.validator = validator;
        this.shell = shell;
        this.display = this.shell.getDisplay();
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor editor) {
        if (this.validator.updatesEnabled) {
            Display display = this.display;
            Shell shell = this.shell;
            display.asyncExec(() -> {
                if (!shell.isDisposed()) {
                    this.validator.editorChanged(editor);
                }

            });
        }
    }
}
