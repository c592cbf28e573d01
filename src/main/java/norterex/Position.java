/*
 * Holds public current and saved coordinates; set writes the same values to both pairs.
 */
package norterex;

public class Position {
    public int x;
    public int y;
    public int savedX;
    public int savedY;

    public Position() {
    }

    public void set(int x, int y) {
        this.savedX = this.x = x;
        this.savedY = this.y = y;
    }
}
