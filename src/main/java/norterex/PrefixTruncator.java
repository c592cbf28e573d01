/*
 * Shortens text to its first width characters, followed by an ellipsis.
 */
package norterex;

final class PrefixTruncator extends TextTruncator {
  @Override
  protected String truncate(String text, int width, int charWidth) {
    return text.substring(0, width) + DialogStrings.ellipsis;
  }
}
