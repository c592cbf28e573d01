/*
 * Shortens text to an ellipsis flanked by equal runs from both ends, or to a plain prefix when the
 * width is below five.
 */
package norterex;

final class MiddleTruncator extends TextTruncator {

  @Override
  protected String truncate(String text, int width, int charWidth) {
    if (width < 5) {
      return text.substring(0, width) + DialogStrings.ellipsis;
    }

    // For example, width 9 gives start 4, so 4 leading and 4 trailing characters are kept.
    int start = width / 2;
    int end = start;
    return text.substring(0, start) + DialogStrings.ellipsis + text.substring(text.length() - end);
  }
}
