/*
 * Accepts or rejects an IndexedValue2 and can fail; create returns a NullTaskHandle.
 */
package norterex;

public interface TaskHandle {

    static TaskHandle create() {
        return new NullTaskHandle();
    }

    boolean accepts(IndexedValue2 value);

    void fail();
}
