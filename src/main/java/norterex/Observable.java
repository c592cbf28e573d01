/*
 * Marker type handed to Observer.update to identify the source; it declares no members.
 */
package norterex;

public interface Observable {
}
