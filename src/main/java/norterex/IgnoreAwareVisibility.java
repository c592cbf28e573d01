/*
 * Refines the visibility computed by StatusVisibilityFilter. An entry judged visible is hidden
 * when submodule entries are not shown and its project info differs from that of the given node;
 * the hidden reason then follows from its status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ignore-aware visibility of files.
 */
class IgnoreAwareVisibility extends StatusVisibilityFilter {
  final ViewOptions options;

  IgnoreAwareVisibility(Options settings, ChangeStatus2 history, ViewOptions options) {
    super(settings, history);
    this.options = options;
  }

  @NotNull
  protected Visibility getVisibility(@NotNull ProjectFlagged value, @Nullable ProjectNode changes) {
    IndexStatusType key = value.getKey();
    FileStatusType fileStatus = value.getFileStatusType();
    // Calls the parent's computeVisibility directly, so the override below does not run again and
    // cannot recurse.
    Visibility vis = super.computeVisibility(value, changes);
    // hide visible entries whose root differs from the node's root
    if (vis == Visibility.visible && changes != null &&
        !options.isFromSubmodules() &&
        value.getProjectInfo() != changes.getProjectInfo()) {
      // Ignored status is checked before the UNCHANGED key, so an ignored and unchanged entry gets
      // invisible_ignored.
      if (fileStatus == FileStatusType.IGNORED) {
        return Visibility.invisible_ignored;
      }
      if (key == IndexStatusType.UNCHANGED) {
        return Visibility.invisible_unchanged;
      }
      return Visibility.invisible_modified;
    }
    return vis;
  }

  @Override
  @NotNull
  protected Visibility computeVisibility(@NotNull ItemDetail value, @Nullable Object o) {
    // Both entry points cast to the same types and share one rule; other types throw
    // ClassCastException.
    return getVisibility((ProjectFlagged)value, (ProjectNode)o);
  }

  @Override
  @NotNull
  protected Visibility classify(@NotNull Object value, @Nullable Object o) {
    return getVisibility((ProjectFlagged)value, (ProjectNode)o);
  }
}
