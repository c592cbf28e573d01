/*
 * Names a command host type that declares no members of its own.
 */
package norterex;

public interface TaskQueue extends CommandHost {
}
