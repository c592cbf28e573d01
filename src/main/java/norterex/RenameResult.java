package norterex;

/**
 * Timings and sizes of one rename detection: the time spent matching renames by name and by
 * content, and how many untracked and missing files were compared.
 */
public class RenameResult {

  private final long scanTime;
  private final long renameTime;
  private final long renameCount;
  private final long scanCount;

  public RenameResult(long scanTime, long renameTime, long renameCount, long scanCount) {
    this.scanTime = scanTime;
    this.renameTime = renameTime;
    this.renameCount = renameCount;
    this.scanCount = scanCount;
  }

  /**
   * Milliseconds spent matching renames by name.
   */
  public long getScanTime() {
    return scanTime;
  }

  /**
   * Milliseconds spent matching renames by content.
   */
  public long getRenameTime() {
    return renameTime;
  }

  /**
   * Number of untracked files that were candidates for a rename target.
   */
  public long getRenameCount() {
    return renameCount;
  }

  /**
   * Number of missing files that were candidates for a rename source.
   */
  public long getScanCount() {
    return scanCount;
  }
}
