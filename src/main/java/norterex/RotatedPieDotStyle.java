/*
 * Draws the same hollow 240-degree commit dot as the pie style, turned by 180 degrees so that its
 * gap faces up.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

final class RotatedPieDotStyle extends DotStyle {

    @Override
    public void draw (GC gc, int boxHeight, int x, int y, Color dotColor, Color haloColor) {
        int r = boxHeight / 2;
        int centerX = x + r;
        int centerY = y + r;

        gc.setAntialias(SWT.ON);

        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();
        try {
            // 1. Draw arc, rotated by 180 degrees.
            int sr = Math.max(4, r - boxHeight / 3);

            gc.setBackground(dotColor);
            // Starting at 150 degrees and sweeping 240 counter-clockwise ends at 30 degrees, so
            // the uncovered 120 degrees are centred on the top.
            gc.fillArc(centerX - sr, centerY - sr, sr * 2 + 1, sr * 2 + 1, 150, 240);

            // 2. Draw dot for pie.
            sr -= 2;

            gc.setBackground(haloColor);
            gc.fillOval(centerX - sr, centerY - sr, sr * 2 + 1, sr * 2 + 1);

        }
        finally {
            gc.setBackground(oldBackground);
            gc.setForeground(oldForeground);
        }
    }
}
