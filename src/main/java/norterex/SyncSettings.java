/*
 * Sync preferences: whether to ask before syncing, the push-then-pull order and the filter for
 * state refreshes.
 */
package norterex;

public interface SyncSettings extends RepositoryContext
{
  public boolean isAskBeforeSync();
  public boolean isPushFirst();
  public Checkable getSyncFilter();
}
