package norterex;

public interface TreeItem2 extends Node3 {
  String name();

  boolean isMerge();

  /**
   * Used by BY_DATE sorting, where larger values come first.
   */
  long timestamp();
}
