/*
 * Counts of hidden files, holding a total and whether any of them are modified; subclasses write
 * the tooltip text.
 */
package norterex;

import java.text.NumberFormat;

import org.jetbrains.annotations.Nullable;

public abstract class HiddenFilesSummary {
  private final int total;
  private final boolean hasModified;

  public abstract void writeSummary(TextAttributes text, NumberFormat format);

  @Nullable
  public static HiddenFilesSummary create(int modified, int unchanged, int ignored) {
    // For example, counts 2, 0 and 3 give total 5 with hasModified true; all zeros give null,
    // meaning nothing is hidden.
    int total = unchanged + modified + ignored;
    return total == 0 ? null : new CountsSummary(total, modified > 0, modified, unchanged, ignored);
  }

  protected HiddenFilesSummary(int total, boolean hasModified) {
    this.total = total;
    this.hasModified = hasModified;
  }

  public int getTotal() {
    return this.total;
  }

  public boolean isModified() {
    return this.hasModified;
  }
}
