/*
 * Single query reporting whether an implementor is stopped.
 */
package norterex;

public interface Stoppable {
	boolean isStopped();
}
