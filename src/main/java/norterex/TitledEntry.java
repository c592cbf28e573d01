/*
 * Marker extending Titled with no members of its own.
 */
package norterex;

public interface TitledEntry extends Titled {}
