/*
 * Writes up to three sections into a TextAttributes sink, telling how many modified, unchanged and
 * ignored files are hidden from view, with counts formatted by the given NumberFormat. A section
 * is written only when its count is above zero.
 */
package norterex;

import java.text.NumberFormat;

final class CountsSummary extends HiddenFilesSummary {
  final int modifiedCount;
  final int unchangedCount;
  final int ignoredCount;

  CountsSummary(int total, boolean modified, int modifiedCount, int unchangedCount, int ignoredCount) {
    super(total, modified);
    this.modifiedCount = modifiedCount;
    this.unchangedCount = unchangedCount;
    this.ignoredCount = ignoredCount;
  }

  @Override
  public void writeSummary(TextAttributes sb, NumberFormat formatter) {
    if (this.modifiedCount > 0) {
      // Only the modified-files section is wrapped in bold on and off.
      sb.setBold(true);
      sb.setLinkData(formatter.format((long) this.modifiedCount));
      sb.setLinkData(" modified ");
      // The singular is used only for a count of exactly one; zero never reaches here.
      sb.setLinkData(this.modifiedCount == 1 ? "file" : "files");
      sb.setLinkData(" not displayed. Toggle the View-options to show.");
      sb.setBold(false);
      // A line break is requested only when a later section will follow, so nothing is added after
      // the last section.
      if (this.unchangedCount > 0 || this.ignoredCount > 0) {
        sb.ensureTrailingNewlines(1);
      }
    }

    if (this.unchangedCount > 0) {
      sb.setLinkData(formatter.format((long) this.unchangedCount));
      sb.setLinkData(" unchanged ");
      sb.setLinkData(this.unchangedCount == 1 ? "file" : "files");
      sb.setLinkData(" not displayed. Use '*'-filter to show all unchanged files.");
      if (this.ignoredCount > 0) {
        sb.ensureTrailingNewlines(1);
      }
    }

    if (this.ignoredCount > 0) {
      sb.setLinkData(formatter.format((long) this.ignoredCount));
      sb.setLinkData(" ignored ");
      sb.setLinkData(this.ignoredCount == 1 ? "file" : "files");
      sb.setLinkData(" not displayed. Toggle the View-option to show.");
    }

  }
}
