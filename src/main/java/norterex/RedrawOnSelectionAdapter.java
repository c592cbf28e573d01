/*
 * On a selection event, redraws the whole client area of the editor's styled text without clearing
 * the background first (the final argument is false).
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;

class RedrawOnSelectionAdapter extends SelectionAdapter {

    final TextEditorPane editor;

    RedrawOnSelectionAdapter(TextEditorPane editorPane1) {
        this.editor = editorPane1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Rectangle clientArea = editor.styledText.getClientArea();

        editor.styledText.redraw(0, 0, clientArea.width, clientArea.height, false);
    }
}
