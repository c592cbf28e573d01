package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * A menu action that puts the selected text into the clipboard.
 */
final class CopySelectionAction extends MenuAction {

    final String text;
    final Display display;

    CopySelectionAction(String buttonText_, String text_, Display display) {
        super(buttonText_);
        this.text = text_;
        this.display = display;
    }

    @Override
    protected void perform() {
        // Copies the text captured when the menu was built, not the current selection.
        DpiUtil.copyToClipboard(Checks.checkNotNull(this.text), this.display);
    }
}
