/*
 * Decides whether a file-status item is shown and, if hidden, which hidden reason applies, from
 * the view options and the index's dirty flag. classify casts each item to ItemDetail and calls
 * computeVisibility. That method tests its rules in a fixed order and returns at the first rule
 * that hides the item: unchanged items, unversioned files, ignored items, shallow rename sources,
 * assume-unchanged files, then index-only changes. Both collaborators are fixed at construction
 * and read on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusVisibilityFilter extends StatusCollector {
  /**
   * View options consulted on each classification; isIndexAnchor overrides most of the individual
   * show options.
   */
  private final Options settings;
  /**
   * Its isDirty flag decides which hidden reason an untracked file gets.
   */
  private final ChangeStatus2 indexState;

  public StatusVisibilityFilter(Options settings, ChangeStatus2 indexState) {
    this.settings = settings;
    this.indexState = indexState;
  }

  /**
   * When isIndexAnchor is set, unchanged, unversioned, ignored and assume-unchanged items are
   * hidden whatever their show options say. The final anchor test then keeps only items whose
   * index status is not UNCHANGED. Rule order matters: moving a rule changes which hidden reason
   * an item reports.
   */
  @NotNull
  protected Visibility computeVisibility(@NotNull ItemDetail detail, @Nullable Object space) {
    if (detail == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    IndexStatusType kind = detail.getKey();
    FileStatusType fileStatus = detail.getFileStatusType();
    SubmoduleStatusType submoduleStatus = detail.getDetail();
    RefKey refKey = detail.getSource();
    // An item with neither a submodule status nor an index status counts as unchanged.
    if ((submoduleStatus == SubmoduleStatusType.NONE) && (kind == null) && ((settings.isIndexAnchor()) || (!(settings.isShowUnchanged())))) {
      Visibility rawObject = Visibility.invisible_unchanged;
      if (rawObject == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return rawObject;
    }
    // UNCHANGED items are hidden when the file status is an unchanged kind outside the hidden
    // kinds, or when the submodule status counts as ignorable. The assume-unchanged state has its
    // own option below (View > Show Assume-Unchanged Files).
    if ((kind == IndexStatusType.UNCHANGED) && ((settings.isIndexAnchor()) || (!(settings.isShowUnchanged())))) {
      if ((FileStatusType.isUnchangedKind(fileStatus)) && (!(FileStatusType.hiddenKinds.contains(fileStatus))) && fileStatus != FileStatusType.ASSUME_UNCHANGED) {
        Visibility rawObject1 = Visibility.invisible_unchanged;
        if (rawObject1 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject1;
      }
      if ((SubmoduleStatusType.isIgnorable(submoduleStatus, false))) {
        Visibility rawObject2 = Visibility.invisible_unchanged;
        if (rawObject2 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject2;
      }
    }
    // Unchanged files of the hidden kinds, which the rule above lets through, are dropped only
    // when both skipped and unchanged items are hidden. With skipped items shown they stay
    // visible.
    if (((!(settings.isShowSkipped())) && (!(settings.isShowUnchanged()))) && (kind == IndexStatusType.UNCHANGED)) {
      if (FileStatusType.hiddenKinds.contains(fileStatus)) {
        Visibility rawObject3 = Visibility.invisible_unchanged;
        if (rawObject3 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject3;
      }
    }
    if (((settings.isIndexAnchor()) || (!(settings.isShowUnversioned())))) {
      if ((kind == null) && (fileStatus == FileStatusType.UNTRACKED)) {
        // An untracked file is reported as a hidden modification while the index state is dirty,
        // and as hidden unchanged otherwise.
        Visibility rawObject4 = (indexState.isDirty()) ? Visibility.invisible_modified : Visibility.invisible_unchanged;
        if (rawObject4 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject4;
      }
      if (submoduleStatus == SubmoduleStatusType.MODIFIED) {
        Visibility rawObject5 = Visibility.invisible_modified;
        if (rawObject5 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject5;
      }
    }
    if (((settings.isIndexAnchor()) || (!(settings.isShowIgnored())))) {
      if (fileStatus == FileStatusType.IGNORED) {
        Visibility rawObject6 = Visibility.invisible_ignored;
        if (rawObject6 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject6;
      }
      // An ignored submodule is hidden only when its index status is null or UNCHANGED, so one
      // with a staged change stays visible.
      if ((submoduleStatus == SubmoduleStatusType.IGNORED) && (((kind == null) || (kind == IndexStatusType.UNCHANGED)))) {
        Visibility rawObject7 = Visibility.invisible_ignored;
        if (rawObject7 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject7;
      }
    }
    // A shallow rename source is hidden as unchanged unless rename sources are shown outside
    // anchor mode. Every other item goes on to the rules inside this block.
    if (((((!(settings.isIndexAnchor())) && (settings.isShowRenameSources()))) || (refKey == null)) || (!(refKey.isShallow()))) {
      if (((settings.isIndexAnchor()) || (!(settings.isShowUnchangedAssumed())))) {
        if (fileStatus == FileStatusType.ASSUME_UNCHANGED) {
          Visibility rawObject8 = Visibility.invisible_unchanged;
          if (rawObject8 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
          }
          return rawObject8;
        }
        if (submoduleStatus == SubmoduleStatusType.CLEAN) {
          Visibility rawObject9 = Visibility.invisible_unchanged;
          if (rawObject9 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
          }
          return rawObject9;
        }
      }
      if ((settings.isIndexAnchor())) {
        // In anchor mode this is the last test: any index status other than UNCHANGED, null
        // included, is visible.
        Visibility rawObject10 = (kind != IndexStatusType.UNCHANGED) ? Visibility.visible : Visibility.invisible_modified;
        if (rawObject10 == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rawObject10;
      }
      // When index-only nodes are hidden or staged items are not shown, a non-conflicted item with
      // an index change but an unchanged or ignorable working state is hidden as modified. For
      // example, index status ADDED with an unchanged-kind file status gives invisible_modified.
      if (((settings.isIndexOnlyNodeHidden()) || (!(settings.isShowStaged()))) && (kind != IndexStatusType.CONFLICTED)) {
        boolean changed = (((submoduleStatus != SubmoduleStatusType.NONE) || (kind != null))) && ((kind != IndexStatusType.UNCHANGED));
        boolean isVisual = (((FileStatusType.isUnchangedKind(fileStatus))) || (SubmoduleStatusType.isIgnorable(submoduleStatus, true)));
        if ((changed) && (isVisual)) {
          Visibility rawObject11 = Visibility.invisible_modified;
          if (rawObject11 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
          }
          return rawObject11;
        }
      }
      Visibility rawObject12 = Visibility.visible;
      if (rawObject12 == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return rawObject12;
    }
    Visibility rawObject13 = Visibility.invisible_unchanged;
    if (rawObject13 == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return rawObject13;
  }

  /**
   * Entry point from StatusCollector; items must be ItemDetail, or the cast throws
   * ClassCastException.
   */
  @Override
  @NotNull
  protected Visibility classify(@NotNull Object point, @Nullable Object space) {
    if (point == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    Visibility rawObject = computeVisibility(((ItemDetail) (point)), space);
    if (rawObject == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return rawObject;
  }
}
