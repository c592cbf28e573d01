package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which tree walk entries are accepted, based on ignore patterns.
 */
public abstract class GlobFilter {
  protected final String basePath;

  public GlobFilter(final String basePath) {
    this.basePath = basePath;
  }

  public abstract void enterTree(Section section);
  public abstract void leaveTree(Section section);
  public abstract void enterChildren(final AttributeSource gitIgnoreNodeList);
  public abstract void leaveChildren(final AttributeSource gitIgnoreNodeList);
  public abstract boolean accepts(Section section);
  public abstract boolean acceptsPattern(Section section, IgnoreFileBase pattern);
  @Nullable
  public abstract String getPath();

  /**
   * Whether the filters are everything accepting.
   *
   * @return true iff filters are always true.
   */
  public boolean isSingleton() {
    return false;
  }

  /**
   * Return the insertion index for rule: the position after the last entry of ignores that comes before it.
   * Returns ignores.size() if rule is not active, 0 if no entry comes before it.
   *
   * @param ignores list of ignores
   * @param rule rule which will be compared
   * @param detectNegation whether only anchored patterns count as active
   * @return insertion index
   */
  protected static int lastMatchIndex(@NotNull final List ignores, @NotNull final IgnoreFileBase rule, final boolean detectNegation) {
    // An empty list returns 0 before the rule is checked, so a rule without a pattern is allowed
    // here.
    if (ignores.size() == 0)
      return 0;
    // From this point on the rule must have a pattern.
    final PathPattern2 p1 = Diagnostics.requireNotNull(rule.getPattern());

    // An inactive rule always goes to the end of the list.
    if (!isActive(p1, detectNegation))
      return ignores.size();

    // Scans from the end, so the result is the position right after the last entry that comes
    // before the rule.
    for (int i = ignores.size(); i > 0; --i) {
      final PathPattern2 p2 = ((IgnoreFileBase)ignores.get(i - 1)).getPattern();
      // Entries without a pattern, such as comments, are skipped and never serve as the anchor.
      if (p2 != null && isBefore(p2, p1, detectNegation))
        return i;
    }
    return 0;
  }

  /**
   * p1 is before p2 if p1 is not active or p1 is less than p2.
   *
   * @param p1 first pattern
   * @param p2 second pattern
   * @param detectNegation whether only anchored patterns count as active
   * @return whether p1 is inactive or less than p2
   */
  private static boolean isBefore(@NotNull final PathPattern2 p1, @NotNull final PathPattern2 p2, final boolean detectNegation) {
    // An inactive earlier entry always counts as before, so an active rule is placed after it.
    return !isEligible(p1, p2, detectNegation) || isLessThan(p1, p2); // p1 < p2
  }

  /**
   * Only an active p1 takes part in the ordering.
   *
   * @param p1 first pattern
   * @param p2 second pattern
   * @param detectNegation whether only anchored patterns count as active
   */
  private static boolean isEligible(final PathPattern2 p1, final PathPattern2 p2, final boolean detectNegation) {
    // Only p1 is checked; p2 is not used.
    return isActive(p1, detectNegation);
  }

  /**
   * Return whether a rule should be matched or not.
   *
   * @param p1 a pattern
   * @param detectNegation whether only anchored patterns count as active
   * @return whether the pattern is active, i.e. not negated and not directory-only
   */
  private static boolean isActive(@NotNull final PathPattern2 p1, final boolean detectNegation) {
    // With detectNegation, patterns that are not anchored never count as active.
    if (detectNegation  && p1.isBasenameOnly())
      return false;
    return !p1.isNegated() && !p1.isDirectoryOnly();
  }

  /**
   * Compare the normalized texts of both patterns.
   *
   * @param p1 first pattern
   * @param p2 second pattern
   * @return whether p1 < p2
   */
  private static boolean isLessThan(@NotNull final PathPattern2 p1, @NotNull final PathPattern2 p2) {
    return p1.toString().compareTo(p2.toString()) < 0;
  }

  static String escapeGlob(final String src) {
    final StringBuilder b = new StringBuilder(src.length());
    for (int i = 0; i < src.length(); i++) {
      final char ch = src.charAt(i);
      switch (ch) {
        case '!':
          // "!" is escaped only at the start, where it would mean negation; elsewhere it is
          // literal. For example "!a*" becomes "\!a\*".
          if (i == 0)
            b.append("\\!");
          else
            b.append(ch);
          break;
        case '*':
          b.append("\\*");
          break;
        case '?':
          b.append("\\?");
          break;
        case '[':
          b.append("\\[");
          break;
        case '\\':
          b.append("\\\\");
          break;
        case ']':
          b.append("\\]");
          break;
        default:
          b.append(ch);
      }
    }
    return b.toString();
  }

  static String normalizeText(final String text) throws CommitParseException {
    // This is the counterpart to escapeGlob, which escapes the characters that unescape turns
    // back.
    return PathPattern.unescape(text);
  }
}
