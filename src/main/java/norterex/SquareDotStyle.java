/*
 * Draws a commit dot as a dotColor square with a haloColor centre, leaving a 2-pixel frame. A null
 * dotColor draws nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

final class SquareDotStyle extends DotStyle {

    @Override
    public void draw (GC gc, int boxHeight, int x, int y, Color dotColor, Color haloColor) {
        if (dotColor == null) {
            return;
        }

        int r = boxHeight / 2;
        int centerX = x + r;
        int centerY = y + r;

        Color oldBackground = gc.getBackground();
        try {
            // 1. Draw halo for square.
            int sr = Math.max(4, r - boxHeight / 3);

            gc.setBackground(dotColor);
            // For boxHeight 18, sr is 4, which gives a 9-pixel square around the centre and a
            // 5-pixel inner square once sr drops by 2.
            gc.fillRectangle(centerX - sr, centerY - sr, sr * 2 + 1, sr * 2 + 1);

            sr -= 2;

            gc.setBackground(haloColor);
            gc.fillRectangle(centerX - sr, centerY - sr, sr * 2 + 1, sr * 2 + 1);

        }
        finally {
            gc.setBackground(oldBackground);
        }
    }
}
