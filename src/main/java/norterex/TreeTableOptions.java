package norterex;

public interface TreeTableOptions {

  /** Default options - {@link #isShowTreeTableToolTips} is always {@code true}. */
  public static final TreeTableOptions ON = () -> true;

  /**
   * Controls whether tree-table cells show tooltips.
   */
  boolean isShowTreeTableToolTips();
}
