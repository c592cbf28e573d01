/*
 * Declares a change status that also reports whether staged content is preferred.
 */
package norterex;

@SuppressWarnings("WeakerAccess")
public interface Enableable extends ChangeStatus2
{
  boolean isPreferStaged();
}
