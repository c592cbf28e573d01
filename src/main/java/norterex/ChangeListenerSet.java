/*
 * Marker interface that adds no members to CommandRunner2; only the type name differs.
 */
package norterex;

public interface ChangeListenerSet extends CommandRunner2
{
}
