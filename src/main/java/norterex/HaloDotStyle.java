/*
 * Draws the round commit dot: a dotColor disc with a haloColor centre, anti-aliased. When the halo
 * property is on, a one-pixel haloColor ring is drawn around it. Anti-aliasing and background are
 * restored afterwards.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

final class HaloDotStyle extends DotStyle {

    @Override
    public void draw (GC gc, int boxHeight, int x, int y, Color dotColor, Color haloColor) {
        int r = boxHeight / 2;
        int centerX = x + r;
        int centerY = y + r;

        // Anti-aliasing.
        int oldAntialias = gc.getAntialias();
        Color oldBackground = gc.getBackground();
        try {
            gc.setAntialias(SWT.ON);

            // 1. Draw halo for dot.
            int sr = Math.max(4, r - boxHeight / 3);
            // For boxHeight 30, sr is max(4, 15 - 10) = 5, so the optional halo is 13 pixels wide,
            // the dot 11 and the inner hole 7.
            if (DotStyle.isDotHaloEnabled()) {
                sr++;

                gc.setBackground(haloColor);
                gc.fillOval(centerX - sr, centerY - sr, sr * 2 + 1, sr * 2 + 1);

                // Undoing the increment keeps the dot the same size whether or not the halo is
                // drawn.
                sr--;
            }

            gc.setBackground(dotColor);
            gc.fillOval(centerX - sr, centerY - sr, sr * 2 + 1, sr * 2 + 1);

            sr -= 2;

            gc.setBackground(haloColor);
            gc.fillOval(centerX - sr, centerY - sr, sr * 2 + 1, sr * 2 + 1);

        }
        finally {
            gc.setBackground(oldBackground);
            gc.setAntialias(oldAntialias);
        }
    }
}
