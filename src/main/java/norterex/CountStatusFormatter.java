package norterex;

/**
 * Prints a summary of +42-1~3 or similar, reflecting line changes
 */
public abstract class CountStatusFormatter implements LineChangeCallback {
  protected abstract void setText(String txt);

  /**
   * Formats the non-zero counts and passes the text on
   */
  @Override
  public final void onLinesChanged(int additions, int deletions, int modifications) {
    // Zero or negative counts are omitted, so all zeros give an empty string; for example 42, 1
    // and 3 give "+42-1~3".
    StringBuilder sb = new StringBuilder();

    // Add in each category
    if (additions > 0) {
      sb.append('+');
      sb.append(additions);
    }
    if (deletions > 0) {
      sb.append('-');
      sb.append(deletions);
    }
    if (modifications > 0) {
      sb.append('~');
      sb.append(modifications);
    }

    // Put together
    setText(sb.toString());
  }

  /**
   * Shows placeholder counts of 999 for each category
   */
  public void reset() {
    // Produces "+999-999~999".
    onLinesChanged(999, 999, 999);
  }
}
