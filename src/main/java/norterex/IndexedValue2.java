/*
 * Pairs a count with a value; TaskHandle.accepts receives one of these.
 */
package norterex;

public interface IndexedValue2 {

    int getCount();

    Object getValue();
}
