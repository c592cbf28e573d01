/*
 * Shared, stateless icon lookup for status rows: it picks a state kind from a row's three status
 * types and rename key, always with an empty lock state, and returns its icon.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public class StatusIconProvider implements ItemResolver
{
  public static final ItemResolver INSTANCE = new StatusIconProvider();

  private StatusIconProvider()
  {
  }

  @Override
  @NotNull
  public Drawable resolve(@NotNull ListItem2 listItem)
  {
    // Every item passed in must be a StatusEntry4, or the cast throws.
    StatusEntry4 statusEntry = (StatusEntry4) listItem;

    Drawable drawable = NameColumn3.pickStateKind(statusEntry.getIndexStatusType(),
      statusEntry.getWorkingTreeStatusType(), statusEntry.getExtraStatusType(),
        LfsLockState.EMPTY, statusEntry.getDestRename()).getIcon();

    return drawable;
  }
}
