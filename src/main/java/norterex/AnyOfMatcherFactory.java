/*
 * Splits a pattern on whitespace, builds one delegate matcher per token, and returns a matcher
 * that accepts a string as soon as any token's matcher accepts it. Tokens are tried in the order
 * they appear in the pattern, and the first hit ends the scan.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Decorates a given {@link MatcherFactory} with the possibility to match any of a set of delimited patterns.
 */
public final class AnyOfMatcherFactory implements MatcherFactory {
  private final MatcherFactory delegate;

  public AnyOfMatcherFactory(@NotNull MatcherFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  @NotNull
  public TextMatcher create(@NotNull String pattern) {
    Iterable<String> tokens = TextUtils.tokenize(pattern, " \r\n\t");

    final List<TextMatcher> matchers = new ArrayList<TextMatcher>();
    for (String token : tokens) {
      matchers.add(delegate.create(token));
    }

    return new TextMatcher() {
      @Override
      public boolean doesMatch(String s) {
        for (TextMatcher matcher : matchers) {
          if (matcher.doesMatch(s)) {
            return true;
          }
        }

        // If the pattern produced no tokens, the list is empty and every string is rejected.
        return false;
      }
    };
  }
}
