/*
 * Draws a round commit dot with a short 3-pixel-wide trail toward the lower right. The trail is
 * drawn first so the dot covers its start, and anti-aliasing and background are restored
 * afterwards.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

final class TrailDotStyle extends DotStyle {

    @Override
    public void draw (GC gc, int boxHeight, int x, int y, Color dotColor, Color haloColor) {
        int r = boxHeight / 2;
        int h = boxHeight / 3;
        int centerX = x + r;
        int centerY = y + r;

        // Anti-aliasing.
        int oldAntialias = gc.getAntialias();
        Color oldBackground = gc.getBackground();
        try {
            gc.setAntialias(SWT.ON);

            // Draw trail.
            gc.setForeground(dotColor);
            gc.setLineWidth(3);
            // For boxHeight 18, r is 9 and h is 6, so the trail ends 7 pixels right of the centre
            // and 4 below it.
            gc.drawLine(centerX, centerY, centerX + r - 2, centerY + h - 2);

            // 1. Draw halo for dot.
            int sr = Math.max(4, r - boxHeight / 3);

            gc.setBackground(dotColor);
            // Same disc-with-hole as the round style: for sr 4 the dot is 9 pixels wide and the
            // hole 5.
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
