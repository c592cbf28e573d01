/*
 * Callback interface with one hook, refreshAfterResorting, which takes no arguments.
 */
package norterex;

public interface ResortingListener
{
  void refreshAfterResorting();
}
