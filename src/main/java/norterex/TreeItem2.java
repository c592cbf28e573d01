package norterex;

public interface TreeItem2 extends Node3 {
  String name();

  /**
   * Whether the item is the current one of its kind (the checked-out branch, the active bookmark,
   * the current head); such items are shown bold and picked as the best branch of a tree.
   */
  boolean isMerge();

  /**
   * Used by BY_DATE sorting, where larger values come first.
   */
  long timestamp();
}
