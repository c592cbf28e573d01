package norterex;

/**
 * Fixed set of file states with one-letter labels; case matters, as "m" and "M" and "r" and "R"
 * are distinct.
 */
public final class DiffChangeType {



  public static final DiffChangeType NEW           = new DiffChangeType("N");
  public static final DiffChangeType MODIFIED           = new DiffChangeType("m");

  public static final DiffChangeType MODIFIED_IN_INDEX           = new DiffChangeType("M");
  public static final DiffChangeType RENAMED           = new DiffChangeType("r");
  public static final DiffChangeType ADDED           = new DiffChangeType("A");
  public static final DiffChangeType COPIED           = new DiffChangeType("C");
  public static final DiffChangeType REMOVED           = new DiffChangeType("R");
  public static final DiffChangeType DELETED           = new DiffChangeType("D");


  /**
   * Shared counter giving each constant its ordinal in declaration order, NEW being 0; reordering
   * the constants changes every ordinal.
   */
  private static int nextOrdinal;

  private DiffChangeType(final String label) {
    this.label = label;
    this.ordinal = DiffChangeType.nextOrdinal++;





  }




  @Override
  public String toString() {
    return label;
  }

  public int getOrdinal() {
    return ordinal;
  }

  private final String label;
  private final int    ordinal;

}
