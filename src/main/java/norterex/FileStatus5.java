package norterex;

/**
 * Fixed set of file states with one-letter labels; case matters, as "m" and "M" and "r" and "R"
 * are distinct.
 */
public final class FileStatus5 {



  public static final FileStatus5 NEW           = new FileStatus5("N");
  public static final FileStatus5 MODIFIED           = new FileStatus5("m");

  public static final FileStatus5 MODIFIED_IN_INDEX           = new FileStatus5("M");
  public static final FileStatus5 RENAMED           = new FileStatus5("r");
  public static final FileStatus5 ADDED           = new FileStatus5("A");
  public static final FileStatus5 COPIED           = new FileStatus5("C");
  public static final FileStatus5 REMOVED           = new FileStatus5("R");
  public static final FileStatus5 DELETED           = new FileStatus5("D");


  /**
   * Shared counter giving each constant its ordinal in declaration order, NEW being 0; reordering
   * the constants changes every ordinal.
   */
  private static int nextOrdinal;

  private FileStatus5(final String label) {
    this.label = label;
    this.ordinal = FileStatus5.nextOrdinal++;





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
