/*
 * Adds nothing to ContentProvider3; it only names a distinct type.
 */
package norterex;

public interface MercurialMarker extends ContentProvider3 {
}
