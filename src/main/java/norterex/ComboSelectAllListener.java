/*
 * Key listener that makes Ctrl+A (Command+A on macOS, through SWT.MOD1) select all of a combo's
 * text, and consumes the key so the default handling doesn't run.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;

final class ComboSelectAllListener extends KeyAdapter {
    final Combo combo;

    ComboSelectAllListener(Combo combo) {
        this.combo = combo;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        boolean ctrl = (e.stateMask & SWT.MOD1) != 0;
        if (ctrl && (e.keyCode == 'a')) {
            // The selection spans from 0 to the text length, so the text "abc" gives the range (0,
            // 3).
            combo.setSelection(new Point(0, combo.getText().length()));
            e.doit = false;
        }
    }
}
