/*
 * Decides, one character at a time, whether TagUtils.replaceInvalidChars must replace it.
 */
package norterex;

public interface InvalidCharFilter
{
  boolean isInvalid( char ch );
}
