/*
 * Draws a commit dot as a diamond filled with haloColor and outlined twice in dotColor. A null
 * dotColor draws nothing, and foreground and background are restored afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

final class DiamondDotStyle extends DotStyle {

    @Override
    public void draw (GC gc, int boxHeight, int x, int y, Color dotColor, Color haloColor) {
        if (dotColor == null) {
            return;
        }

        int r = boxHeight / 2;
        int centerX = x + r;
        int centerY = y + r;
        // Unlike the other styles, there is no floor of 4 here. boxHeight 18 gives 9 - 6 = 3, and
        // the increment below makes the half-diagonal 4.
        r = r - boxHeight / 3;

        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();
        try {
            // 1. Fill diamond with halo color.
            r++;
            int[] pointArray = new int[]{
                    centerX - r + 1, centerY,
                    centerX, centerY + r,
                    centerX + r, centerY,
                    centerX, centerY - r + 1};
            gc.setBackground(haloColor);
            gc.fillPolygon(pointArray);

            // 2. Draw outline of diamond.
            pointArray[0]--;
            pointArray[7]--;
            gc.setForeground(dotColor);
            gc.drawPolygon(pointArray);

            // The second outline restores left and top and pulls the bottom and right points in by
            // one. The two outlines are therefore offset by a pixel and together thicken the
            // border.
            pointArray[0]++;
            pointArray[3]--;
            pointArray[4]--;
            pointArray[7]++;
            gc.drawPolygon(pointArray);

        }
        finally {
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
        }
    }
}
