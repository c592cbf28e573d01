/*
 * Parses attribute text into an ordered rule index and answers which attributes apply to a path.
 * parse splits the input into lines ending in a newline. A line that yields a pattern and valid
 * attributes becomes an IgnoreRule; every other line is kept as a plain entry, so no line is lost.
 * matchRules walks the candidate rules from last to first, expands the binary macro and passes
 * each attribute name to the filter only once, so the last matching rule decides each name.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.eclipse.jgit.util.RawParseUtils2;

public class AttributesParser {

    private static final Map PATTERN_MACROS = new HashMap();
    // "binary" expands to -diff -merge -text
    static {
        List list = new ArrayList();
        list.add(new Option("diff", AttributeValue.UNSET));
        list.add(new Option("merge", AttributeValue.UNSET));
        list.add(new Option("text", AttributeValue.UNSET));
        PATTERN_MACROS.put("binary", list);
    }

    /**
     * Tabs become spaces and the line is split on single spaces, skipping empty pieces. The first
     * piece is the pattern and must pass isCommentLine, and every later piece must parse as an
     * attribute; otherwise the whole line yields null. Trimming also removes the newline that
     * parse leaves on a line. Options added before a null return stay in tokens.
     */
    public static String parseMacroLine(String line, List tokens) {
        String[] items = line.replace('\t', ' ').split(" ");
        String pattern = null;
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (i == items.length - 1) {
                item = item.trim();
            }
            if (item.length() == 0) {
                continue;
            }
            if (pattern == null) {
                if (!isCommentLine(item)) {
                    return null;
                }
                pattern = item;
            } else {
                Option option = parseAttribute(item);
                if (option == null) {
                    return null;
                }
                tokens.add(option);
            }
        }

        return pattern;
    }

    private final RuleIndex rules = new RuleIndex();

    public boolean isEmpty() {
        return rules.isEmpty();
    }

    /**
     * A null matchedNames is replaced by a fresh set; names already in a given set are never
     * passed to the filter. The method returns false as soon as the filter rejects an option.
     */
    public boolean matchRules(String path, AttributeFilter handler, Set matchedNames) {
        path = RawParseUtils2.stripLeadingSlash(path);
        if (matchedNames == null) {
            matchedNames = new HashSet();
        }
        List filters = rules.candidates(path);
        for (int i = filters.size() - 1; i >= 0; i--) {
            IgnoreRule rule = matchRule(path, filters.get(i));
            if (rule == null) {
                continue;
            }
            List tokens = new LinkedList(Arrays.asList(rule.tokens));
            while (!tokens.isEmpty()) {
                Option option = (Option) tokens.remove(0);
                String name = option.getName();
                List matched = (List) PATTERN_MACROS.get(name);
                if (matched != null) {
                    // The expansion is pushed to the front, so a macro's options are handled
                    // before the rest of the rule; binary yields diff, merge and text, each UNSET.
                    tokens.addAll(0, matched);
                } else if (matchedNames.add(name)) {
                    if (!handler.accept(option)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Each line keeps its newline, char 10. The text after the last newline is added as well, so
     * input ending in a newline adds an empty final line, which is stored as a plain entry. Reader
     * errors are rethrown unchecked.
     */
    public void parse(Reader in) {
        clearRules();
        StringBuilder line = new StringBuilder();
        try {
            while (true) {
                int i = in.read();
                if (i == -1) {
                    break;
                }
                line.append((char) i);
                if (i == 10) {
                    addLine(line.toString());
                    line = new StringBuilder();
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
        addLine(line.toString());
    }

    private void clearRules() {
        rules.clear();
    }

    private void addLine(String line) {
        IgnoreRule rule = parseRule(line);
        if (rule != null) {
            rules.addRule(rule);
        } else {
            rules.addEntry(line);
        }
    }

    /**
     * A leading ! gives a null value, - gives UNSET, name=v gives of(v) and a bare name gives SET.
     * The prefixes are checked before =, so -a=b tests the name a=b, which is invalid and returns
     * null.
     */
    private static Option parseAttribute(String value) {
        if (value.startsWith("!")) {
            return createAttribute(value.substring(1), (AttributeValue) null);
        } else if (value.startsWith("-")) {
            return createAttribute(value.substring(1), AttributeValue.UNSET);
        }
        int index = value.indexOf("=");
        if (index == -1) {
            return createAttribute(value, AttributeValue.SET);
        } else {
            return createAttribute(value.substring(0, index), AttributeValue.of(value.substring(index + 1)));
        }
    }

    private static IgnoreRule parseRule(String line) {
        try {
            List tokens = new ArrayList();
            String pattern = parseMacroLine(line, tokens);
            if (pattern == null) {
                return null;
            }
            try {
                if (false) throw (InvalidPatternException) null;
                return new IgnoreRule(pattern, (Option[]) tokens.toArray(new Option[tokens.size()]), line);
            } catch (InvalidPatternException e) {
                throw new IOException(e.getMessage());
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * True only when the item starts neither with # nor with a seven-character merge conflict
     * marker.
     */
    private static boolean isCommentLine(String item) {
        return !item.startsWith("#") &&
            !item.startsWith("<<<<<<<") &&
            !item.startsWith("=======") &&
            !item.startsWith(">>>>>>>");
    }

    private static Option createAttribute(String name, AttributeValue value) {
        if (!isValidName(name)) {
            return null;
        }
        return new Option(name, value);
    }

    /**
     * Accepts non-empty names made of ASCII letters, digits, '-', '.' and '_' that do not start
     * with '-'.
     */
    private static boolean isValidName(String name) {
        if (name.length() == 0) {
            return false;
        }
        if (name.charAt(0) == '-') {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != '-' &&
                    c != '.' &&
                    c != '_' &&
                    ('0' > c || c > '9') &&
                    ('a' > c || c > 'z') &&
                    ('A' > c || c > 'Z')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Plain entries never match. A pattern containing / is tested against the whole path, any
     * other against the last segment only, so *.txt matches docs/a.txt through a.txt.
     */
    private static IgnoreRule matchRule(String path, Object scope) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (!(scope instanceof IgnoreRule)) {
            return null;
        }
        IgnoreRule rule = (IgnoreRule) scope;
        String subpath = rule.pattern.contains("/") ? path : RawParseUtils2.lastSegment(path);
        return rule.matcher.matches(subpath) ? rule : null;
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without a throws clause; the return
     * type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
