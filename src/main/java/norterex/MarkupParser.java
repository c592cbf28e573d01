/*
 * Turns lightweight markup into an AnnotatedTextBuilder. Runs of letters and digits are copied
 * raw, and every other character goes through handleChar. handleChar toggles styles for * / _ and
 * `, collects link text between [ and ], treats # at a line start as a heading marker, and
 * collapses repeated spaces. When escapes are on, a backslash makes the next character literal.
 * Each constructor flag turns off one feature, and the no-argument form enables all three.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MarkupParser {
  private final boolean headings;
  private final boolean emphasis;
  private final boolean escapes;

  public MarkupParser() {
    this(true, true, true);
  }

  public MarkupParser(boolean headings, boolean emphasis, boolean escapes) {
    this.headings = headings;
    this.emphasis = emphasis;
    this.escapes = escapes;
  }

  @NotNull
  public AnnotatedTextBuilder parse(@NotNull String s) {
    AnnotatedTextBuilder builder = new AnnotatedTextBuilder();

    // charIndex is the start of the raw run that has not yet been appended.
    int charIndex = 0;
    boolean inEscape = false;

    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);

      if (inEscape) {
        // Add current character
        builder.appendRaw(String.valueOf(c));
        // Moving charIndex past the escaped character keeps it from being appended a second time
        // with the next run.
        charIndex = i + 1;
        inEscape = false;
      }
      else if (escapes && c == '\\') {
        // Start escaping the next character
        if (charIndex < i) {
          builder.appendRaw(s.substring(charIndex, i));
        }
        inEscape = true;
      }
      else if (!isWordChar(c)) {
        if (charIndex < i) {
          builder.appendRaw(s.substring(charIndex, i));
        }
        handleChar(c, builder);
        charIndex = i + 1;
      }
    }

    // Flushes the final run of word characters and tells the builder whether the input ended right
    // after a backslash.
    builder.appendFrom(s, charIndex, inEscape);

    return builder;
  }

  private void handleChar(char c, AnnotatedTextBuilder builder) {
    // Inside a link only ']' ends collection; every other character goes into the link text, with
    // newlines turned into spaces, so style and heading markers are not interpreted there.
    if (builder.pendingText != null) {
      if (c == ']') {
        builder.flushPending();
      }
      else {
        if (c == '\n') {
          c = ' ';
        }
        builder.pendingText.append(c);
      }

      return;
    }

    if (c == '[') {
      // Start link with unknown URL
      builder.toggleStyles(false, false, false, false);
      builder.pendingText = new StringBuilder();
      return;
    }

    if (emphasis && (c == '*' || c == '/' || c == '_' || c == '`')) {
      boolean bold = (c == '*');
      boolean italic = (c == '/');
      boolean underline = (c == '_');
      boolean mono = (c == '`');

      builder.toggleStyles(bold, italic, underline, mono);
      return;
    }

    // A '#' at the start of a line is not printed; it only sets pendingLineBreak, and a later
    // newline clears the flag.
    if (headings && c == '#' && builder.isAtLineStart()) {
      builder.pendingLineBreak = true;
      return;
    }

    if (c == '\n') {
      builder.pendingLineBreak = false;
    }

    // For example, "a  b" keeps one space, because the second space follows a space already in the
    // text.
    if (c == ' ' && (builder.text.length() == 0 || TextUtils.containsChar(" \n", builder.text.charAt(builder.text.length() - 1)))) {
      // Skip leading spaces and spaces following a space or line break
      return;
    }

    if (builder.pendingLineBreak) {
      builder.addLineBreak();
    }

    builder.text.append(c);
  }

  private boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c);
  }
}
