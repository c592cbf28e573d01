/*
 * Mutable int counter starting from a given value; increment wraps past Integer.MAX_VALUE.
 */
package norterex;

public final class Counter {
    private int counter;

    public Counter(int counter) {
        this.counter = counter;
    }

    public int getValue() {
        return this.counter;
    }

    public void increment() {
        ++counter;
    }
}
