/*
 * Draws a commit dot as three horizontal 2-pixel bars in dotColor. A null dotColor draws nothing,
 * and the GC's line width and foreground are put back afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

final class BarsDotStyle extends DotStyle {

    @Override
    public void draw (GC gc, int boxHeight, int x, int y, Color dotColor, Color haloColor) {
        if (dotColor == null) {
            return;
        }

        int r = boxHeight / 2;
        int centerX = x + r;
        int centerY = y + r;
        // Half-length of each bar, never below 4. For boxHeight 18, r is 9 and 9 - 6 = 3 is raised
        // to 4, so the bars sit at centerY - 3, centerY and centerY + 3.
        int sr = Math.max(4, r - boxHeight / 3);

        int oldLineWidth = gc.getLineWidth();
        Color oldForeground = gc.getForeground();
        try {
            gc.setLineWidth(2);
            gc.setForeground(dotColor);

            // Draw three horizontal bars.
            drawBar(gc, centerX, sr, centerY - sr + 1);
            drawBar(gc, centerX, sr, centerY);
            drawBar(gc, centerX, sr, centerY + sr - 1);

        }
        finally {
            gc.setLineWidth(oldLineWidth);
            gc.setForeground(oldForeground);
        }
    }

    /**
     * Each bar runs from centerX - sr to centerX + sr + 1, so it reaches one pixel further right
     * of the centre than left.
     */
    private void drawBar (GC gc, int centerX, int sr, int centerY) {
        gc.drawLine(centerX - sr, centerY, centerX + sr + 1, centerY);
    }
}
