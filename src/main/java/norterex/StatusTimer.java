/*
 * Records wall-clock marks for a status run and formats the spans in milliseconds. Each mark
 * starts at 0. appendTo shows a span only when it is non-negative and writes "?" for a negative
 * overall time; start at 1000 and stop at 1250 gives an overall of 250ms.
 */
package norterex;

public class StatusTimer {
  private long startTime;
  private long treeWalkStart;
  private long treeWalkEnd;
  private long fileSystemStart;
  private long endTime;

  /**
   * Apply start/stop before toString.
   */
  public String toString() {
    StringBuilder builder = new StringBuilder();
    appendTo(builder);
    return builder.toString();
  }

  /**
   * Apply start/stop before appendTo.
   */
  public void appendTo(StringBuilder builder) {
    long total = endTime - startTime;
    long treeWalk = treeWalkEnd - treeWalkStart;
    // File system traversal is measured up to stop, so it has no end mark of its own.
    long fileSystemTraversal = endTime - fileSystemStart;

    if (total >= 0) {
      builder.append(total);
    } else {
      builder.append("?");
    }
    builder.append("ms status overall");

    if (treeWalk >= 0) {
      builder.append(", ");
      builder.append(treeWalk);
      builder.append("ms tree walk");
    }

    if (fileSystemTraversal >= 0) {
      builder.append(", ");
      builder.append(fileSystemTraversal);
      builder.append("ms file system traversal");
    }
  }

  public void start() {
    startTime = System.currentTimeMillis();
  }

  public void startTreeWalk() {
    treeWalkStart = System.currentTimeMillis();
  }

  public void endTreeWalk() {
    treeWalkEnd = System.currentTimeMillis();
  }

  public void startFileSystemTraversal() {
    fileSystemStart = System.currentTimeMillis();
  }

  public void stop() {
    endTime = System.currentTimeMillis();
  }
}
