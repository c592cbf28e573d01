/*
 * An immutable depth counter that starts at ZERO and is compared through its integer value.
 */
package norterex;

public class Level2 {

    public static final Level2 ZERO = new Level2(0);
    private final int value;

    public static Level2 next(Level2 level) {
        // next leaves its argument unchanged and returns a new level; for example, next(ZERO)
        // prints as 1.
        return new Level2(level.value + 1);
    }

    private Level2(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public boolean isGreaterThan(Level2 level) {
        return this.value > level.value;
    }
}
