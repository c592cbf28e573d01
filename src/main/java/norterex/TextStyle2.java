/*
 * Defines a fixed, ordered set of named syntax highlighting styles. Each constructor call appends
 * its instance to allCodes, which values exposes read-only. fromName maps short token codes to
 * styles through codesByName and falls back to NO_CODE. Static field order matters because the
 * initializers run top to bottom.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class TextStyle2 {

  /**
   * Must stay declared above the constants: the constructor appends to it, and if it came later it
   * would still be null at that point, so class initialization would throw.
   */
  private static final List allCodes = new ArrayList();
  private static final Set unknownCodes = new HashSet();
  private static final Logger2 log = LoggerFactory.getLogger("sc.textcomponent.syntaxhighlighting");
  /**
   * Read-only view over allCodes, so it lists the constants below in declaration order.
   */
  public static final List<TextStyle2> values = Collections.unmodifiableList(allCodes);

  public static final TextStyle2 ANNOTATION = new TextStyle2("annotation");
  public static final TextStyle2 ATTRIB_NAME = new TextStyle2("attrib-name");
  public static final TextStyle2 ATTRIB_VALUE = new TextStyle2("attrib-value");
  public static final TextStyle2 COMMENT = new TextStyle2("comment");
  public static final TextStyle2 DECLARATION = new TextStyle2("declaration");
  public static final TextStyle2 KEYWORD = new TextStyle2("keyword");
  public static final TextStyle2 LITERAL = new TextStyle2("literal");
  public static final TextStyle2 NO_CODE = new TextStyle2("no-code");
  public static final TextStyle2 PLAIN_TEXT = new TextStyle2("plain-text");
  public static final TextStyle2 PUNCTUATION = new TextStyle2("punctuation");
  public static final TextStyle2 SOURCE = new TextStyle2("source");
  public static final TextStyle2 STRING = new TextStyle2("string");
  public static final TextStyle2 TAG = new TextStyle2("tag");
  public static final TextStyle2 TYPE = new TextStyle2("type");
  public static final TextStyle2 NUMBER = new TextStyle2("number");
  public static final TextStyle2 OPERATOR = new TextStyle2("operator");
  public static final TextStyle2 IDENTIFIER = new TextStyle2("identifier");
  public static final TextStyle2 FUNCTION = new TextStyle2("function");
  public static final TextStyle2 CONSTANT = new TextStyle2("constant");
  public static final TextStyle2 PREPROCESSOR = new TextStyle2("preprocessor");
  public static final TextStyle2 ESCAPE = new TextStyle2("escape");
  public static final TextStyle2 ERROR = new TextStyle2("error");
  /**
   * Keyed by short codes, not by style names, so fromName("kwd") gives KEYWORD while
   * fromName("keyword") gives NO_CODE.
   */
  private static final Map codesByName = new HashMap();
  private final String name;

  // Unknown codes fall back to NO_CODE and are logged only once each.
  @NotNull
  static TextStyle2 fromName(@NotNull String name) {
    // The lookup is exact and case-sensitive, so "KWD" is treated as unknown.
    TextStyle2 result = (TextStyle2)codesByName.get(name);
    if (result == null) {
      if (unknownCodes.add(name)) {
        log.debug("Unknown syntax highlighting code: " + name);
      }

      TextStyle2 fallback = NO_CODE;
      return fallback;
    }
    return result;
  }

  private TextStyle2(String name) {
    this.name = name;
    // This append is the only thing that fills allCodes, and through it values.
    allCodes.add(this);
  }

  @Override
  public String toString() {
    return this.name;
  }

  @NotNull
  public String getName() {
    return this.name;
  }

  static {
    // Runs after every constant above exists, since static blocks execute in textual order;
    // NUMBER, OPERATOR and the other styles with no code here can never be returned by fromName.
    codesByName.put("str", STRING);
    codesByName.put("kwd", KEYWORD);
    codesByName.put("com", COMMENT);
    codesByName.put("typ", TYPE);
    codesByName.put("lit", LITERAL);
    codesByName.put("pun", PUNCTUATION);
    codesByName.put("pln", PLAIN_TEXT);
    codesByName.put("tag", TAG);
    codesByName.put("dec", DECLARATION);
    codesByName.put("src", SOURCE);
    codesByName.put("atn", ATTRIB_NAME);
    codesByName.put("atv", ATTRIB_VALUE);
    codesByName.put("nocode", NO_CODE);
  }
}
