/*
 * Marker subtype of ObjectFilter with no methods; WriteTracker tests for it.
 */
package norterex;

public interface WriteFilter extends ObjectFilter {
}
