package norterex;

/**
 * Parses the percentage of progress lines that start with a given prefix.
 *
 * This class is NOT THREAD SAFE.
 *
 */
final class ProgressLineParser {

  private static final Logger2 log = LoggerFactory.getLogger("norterex.operation.progress");

  private final String prefix;
  private int percent;

  public ProgressLineParser(String prefix) {
    this.prefix = prefix;
  }

  /**
   * @return true if progress line was parsed, false if line didn't match.
   */
  public boolean parseLine(String line) {
    // A line without the prefix is not ours, so other parsers may try it.
    if (!line.startsWith(prefix)) {
      return false;
    }

    final String s = TextUtils.trimToEmpty(line.substring(prefix.length()));

    final StringBuilder numbers = new StringBuilder(s.length());
    boolean isPercent = false;
    // Reads leading digits up to '%'; e.g. "42% (5/12)" gives 42, while "done" has no '%' and
    // keeps the last percent.
    for (int i = 0; i < s.length(); i++) {
      final char c = s.charAt(i);
      if (c == '%') {
        isPercent = true;
        break;
      }
      if (!Character.isDigit(c)) {
        break;
      }
      numbers.append(c);
    }

    // A matching line with no percent still counts as handled, so callers treat it as progress.
    if (!isPercent) {
      return true;
    }

    // Digits too long for an int throw NumberFormatException here; "%" alone counts as 0.
    int result = numbers.length() > 0 ? Integer.parseInt(numbers.toString()) : 0;
    if (result < 0) {
      throw new RegistrationException("Could not parse line '" + line + "'");
    } else if (result > 100) {
      log.info("Progress '" + result + "' reported.");
      // Values over 100 are capped so the tracker's sum stays within its maximum.
      result = 100;
    }

    percent = result;
    return true;
  }

  public int getPercent() {
    return percent;
  }
}
