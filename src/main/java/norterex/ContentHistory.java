package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Syntax highlighting of one editor's text in a named language. It keeps a copy of the editor's
 * lines, follows the edits the editor reports, and gives the style of each character: comments,
 * strings, keywords, numbers and (for markup) tag names. Plain text has no style.
 */
public class ContentHistory {

    /** A known language: its name, file extensions and the token rules the highlighter uses. */
    private static final class Language {
        final String name;
        final List<String> extensions;
        final Set<String> keywords;
        final boolean ignoreCase;
        @Nullable
        final String lineComment;
        @Nullable
        final String blockStart;
        @Nullable
        final String blockEnd;
        final String quotes;
        final boolean markup;

        Language(String name, List<String> extensions, String keywords, boolean ignoreCase, @Nullable String lineComment,
                 @Nullable String blockStart, @Nullable String blockEnd, String quotes, boolean markup) {
            this.name = name;
            this.extensions = extensions;
            this.keywords = new HashSet<>(Arrays.asList(keywords.split(" ")));
            this.keywords.remove("");
            this.ignoreCase = ignoreCase;
            this.lineComment = lineComment;
            this.blockStart = blockStart;
            this.blockEnd = blockEnd;
            this.quotes = quotes;
            this.markup = markup;
        }
    }

    private static final String C_KEYWORDS = "auto break case char const continue default do double else enum extern float for goto if inline int long register return short signed sizeof static struct switch typedef union unsigned void volatile while"
                                             + " bool catch class delete false friend namespace new nullptr operator private protected public template this throw true try typename using virtual";

    private static final List<Language> LANGUAGES = List.of(
            new Language("java", List.of("java"), "abstract assert boolean break byte case catch char class const continue default do double else enum extends final finally float for goto if implements import instanceof int interface long native new null package private protected public return short static strictfp super switch synchronized this throw throws transient true false try var void volatile while record",
                         false, "//", "/*", "*/", "\"'", false),
            new Language("c", List.of("c", "h", "cpp", "hpp", "cc", "cxx", "hxx", "m"), C_KEYWORDS, false, "//", "/*", "*/", "\"'", false),
            new Language("cs", List.of("cs"), "abstract as base bool break byte case catch char checked class const continue decimal default delegate do double else enum event explicit extern false finally fixed float for foreach goto if implicit in int interface internal is lock long namespace new null object operator out override params private protected public readonly ref return sbyte sealed short sizeof static string struct switch this throw true try typeof uint ulong unchecked unsafe ushort using var virtual void volatile while",
                         false, "//", "/*", "*/", "\"'", false),
            new Language("js", List.of("js", "ts", "json"), "break case catch class const continue debugger default delete do else export extends false finally for function if import in instanceof let new null return super switch this throw true try typeof undefined var void while with yield async await interface type",
                         false, "//", "/*", "*/", "\"'`", false),
            new Language("py", List.of("py"), "and as assert break class continue def del elif else except False finally for from global if import in is lambda None nonlocal not or pass raise return True try while with yield",
                         false, "#", null, null, "\"'", false),
            new Language("sh", List.of("sh", "bash"), "case do done elif else esac fi for function if in return select then until while export local",
                         false, "#", null, null, "\"'", false),
            new Language("sql", List.of("sql"), "add all alter and as asc between by create delete desc distinct drop exists from group having in index insert into is join key left like not null on or order primary right select set table union update values where",
                         true, "--", "/*", "*/", "'\"", false),
            new Language("css", List.of("css"), "", false, null, "/*", "*/", "\"'", false),
            new Language("xml", List.of("xml", "html", "htm", "xsd", "xsl", "svg"), "", false, null, "<!--", "-->", "\"'", true));

    @NotNull
    private final String source;
    @Nullable
    private final Language language;
    private final List<String> lines = new ArrayList<>();
    /** Style of every character of every line; null until styleAt needs it after a change. */
    @Nullable
    private List<TextStyle2[]> styles;
    /** Set while the editor replaces its whole text; the copy is renewed by attach afterwards. */
    private boolean recording;
    /** Set between the two halves of an edit, while the copy and the editor differ. */
    private boolean changing;

    public ContentHistory(@NotNull String source) {
        this.source = source;
        Language found = null;
        for (Language language : LANGUAGES) {
            if (language.name.equals(source)) {
                found = language;
                break;
            }
        }
        this.language = found;
    }

    /**
     * Every known language as a pair of its name and its file extensions.
     */
    @NotNull
    public static List<BlockSplit<String, List<String>>> getAll() {
        List<BlockSplit<String, List<String>>> result = new ArrayList<>();
        for (Language language : LANGUAGES) {
            result.add(new BlockSplit<>(language.name, language.extensions));
        }
        return result;
    }

    @NotNull
    public String getSource() {
        return source;
    }

    /** Takes a copy of the editor's lines. */
    public void attach(@NotNull TextEditorPane pane) {
        lines.clear();
        for (int i = 0; i < pane.getLineCount(); i++) {
            lines.add(pane.getLine(i));
        }
        styles = null;
    }

    /** Drops the copy of the editor's lines. */
    public void detach(@NotNull TextEditorPane pane) {
        lines.clear();
        styles = null;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setChanging(boolean changing) {
        this.changing = changing;
    }

    /** Removes the text from (firstLine, firstColumn) up to (endLine, endColumn) from the copy. */
    public void recordReplacement(int firstLine, int firstColumn, int endLine, int endColumn) {
        String joined = lines.get(firstLine).substring(0, firstColumn) + lines.get(endLine).substring(endColumn);
        lines.subList(firstLine + 1, endLine + 1).clear();
        lines.set(firstLine, joined);
        styles = null;
    }

    /** Inserts the text at (line, column) into the copy; line breaks in it start new lines. */
    public void recordInsertion(int line, int column, @NotNull String text) {
        String current = lines.get(line);
        String[] parts = text.split("\r\n|\r|\n", -1);
        String tail = current.substring(column);
        lines.set(line, current.substring(0, column) + parts[0]);
        for (int i = 1; i < parts.length; i++) {
            lines.add(line + i, parts[i]);
        }
        int last = line + parts.length - 1;
        lines.set(last, lines.get(last) + tail);
        styles = null;
    }

    /** Tells whether the copy holds the same lines as the editor. */
    public boolean isConsistentWith(@NotNull TextEditorPane pane) {
        if (pane.getLineCount() != lines.size()) {
            return false;
        }
        for (int i = 0; i < lines.size(); i++) {
            if (!lines.get(i).equals(pane.getLine(i))) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public String describe() {
        return source + " " + lines.size() + (recording ? " recording" : "") + (changing ? " changing" : "");
    }

    /** The style of the character at (line, column), or null for plain text or an unknown language. */
    @Nullable
    public TextStyle2 styleAt(int line, int column) {
        if (language == null || recording || changing) {
            return null;
        }
        if (styles == null) {
            styles = computeStyles(language);
        }
        if (line < 0 || line >= styles.size()) {
            return null;
        }
        TextStyle2[] lineStyles = styles.get(line);
        return column >= 0 && column < lineStyles.length ? lineStyles[column] : null;
    }

    private List<TextStyle2[]> computeStyles(Language lang) {
        List<TextStyle2[]> result = new ArrayList<>(lines.size());
        boolean inBlock = false;
        for (String text : lines) {
            TextStyle2[] lineStyles = new TextStyle2[text.length()];
            int i = 0;
            boolean afterTagOpen = false;
            while (i < text.length()) {
                if (inBlock) {
                    int end = text.indexOf(lang.blockEnd, i);
                    int stop = end < 0 ? text.length() : end + lang.blockEnd.length();
                    Arrays.fill(lineStyles, i, stop, TextStyle2.COMMENT);
                    inBlock = end < 0;
                    i = stop;
                    continue;
                }
                char c = text.charAt(i);
                if (lang.blockStart != null && text.startsWith(lang.blockStart, i)) {
                    inBlock = true;
                    Arrays.fill(lineStyles, i, i + lang.blockStart.length(), TextStyle2.COMMENT);
                    i += lang.blockStart.length();
                } else if (lang.lineComment != null && text.startsWith(lang.lineComment, i)) {
                    Arrays.fill(lineStyles, i, text.length(), TextStyle2.COMMENT);
                    i = text.length();
                } else if (lang.quotes.indexOf(c) >= 0) {
                    int end = i + 1;
                    while (end < text.length() && text.charAt(end) != c) {
                        end += text.charAt(end) == '\\' && !lang.markup ? 2 : 1;
                    }
                    end = Math.min(end + 1, text.length());
                    Arrays.fill(lineStyles, i, end, TextStyle2.STRING);
                    i = end;
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    int end = i + 1;
                    while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || (lang.markup && text.charAt(end) == '-'))) {
                        end++;
                    }
                    String word = text.substring(i, end);
                    TextStyle2 style = null;
                    if (Character.isDigit(c)) {
                        style = TextStyle2.NUMBER;
                    } else if (afterTagOpen) {
                        style = TextStyle2.TAG;
                    } else if (lang.keywords.contains(lang.ignoreCase ? word.toLowerCase(Locale.ROOT) : word)) {
                        style = TextStyle2.KEYWORD;
                    }
                    if (style != null) {
                        Arrays.fill(lineStyles, i, end, style);
                    }
                    afterTagOpen = false;
                    i = end;
                } else {
                    if (lang.markup) {
                        afterTagOpen = c == '<' || (c == '/' && afterTagOpen);
                    }
                    i++;
                }
            }
            result.add(lineStyles);
        }
        return result;
    }
}
