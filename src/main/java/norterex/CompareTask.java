/*
 * A deferred compare action that runs its work when execute is called.
 */
package norterex;

public interface CompareTask {
  void execute();
}
