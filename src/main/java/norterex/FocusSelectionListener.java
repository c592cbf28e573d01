/*
 * Hides a StyledText's selection while the widget lacks focus by painting it in the widget's own
 * colors, then brings the selection back when focus returns.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

final class FocusSelectionListener implements FocusListener {
    final StyledText text;

    FocusSelectionListener(StyledText text) {
        this.text = text;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Null resets the selection colors to the platform defaults.
        text.setSelectionBackground(null);
        text.setSelectionForeground(null);
    }

    @Override
    public void focusLost(FocusEvent e) {
        text.setSelectionBackground(text.getBackground());
        text.setSelectionForeground(text.getForeground());
    }
}
