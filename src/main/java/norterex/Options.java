package norterex;

/**
 * The visibility toggles of the Files view, read by StatusVisibilityFilter. Each "show" option
 * hides its kind of file while it is off.
 */
public interface Options {

  /**
   * True while the index is the anchor: then only changes are shown and the show options do not
   * apply.
   */
  boolean isIndexAnchor();

  boolean isIndexOnlyNodeHidden();

  boolean isShowUnchanged();

  boolean isShowUnchangedAssumed();

  boolean isShowUnversioned();

  boolean isShowIgnored();

  boolean isShowRenameSources();

  boolean isShowSkipped();

  boolean isShowStaged();
}
