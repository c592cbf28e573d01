/*
 * Marker type with no methods; LogUpdateRequest carries one as optional state.
 */
package norterex;

public interface LogMarker {
}
