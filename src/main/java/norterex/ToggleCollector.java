/*
 * Scan callback for ToggleAction that splits the requested paths into those whose index entry
 * isAffected accepts and all the rest. Index entries and status records both feed the same
 * categorize step.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToggleCollector
  extends CancelAwareCallbacks
{
  final ToggleAction owner;
  final Set pending;
  final List assumed;
  final List notAssumed;
  
  /**
   * ToggleAction passes its disable list as assumed and its enable list as notAssumed.
   */
  ToggleCollector(ToggleAction owner, CancelToken cancelToken, Set pending, List assumed, List notAssumed)
  {
    super(cancelToken);
    this.owner = owner;
    this.pending = pending;
    this.assumed = assumed;
    this.notAssumed = notAssumed;
  }
  
  @Override
  public void onEntry(@NotNull ChangedFile file)
  {
    categorize(file.getPath(), file.getIndexStatus());
  }
  
  @Override
  public void onStatus(@NotNull StatusEntry entry)
  {
    categorize(entry.getHead(), entry.getIndexStatus());
  }
  
  private void categorize(UnixPath path, @Nullable EntryInfo entryInfo)
  {
    if (!pending.remove(path))
    {
      return;
    }
    // A missing index entry counts as not affected, so that path is sent to notAssumed.
    if ((entryInfo != null) && (owner.isAffected(entryInfo))) {
      assumed.add(path);
    } else {
      notAssumed.add(path);
    }
  }
}
