/*
 * Turns a git clean filter named in the repository config into a content source for one work-tree
 * file. The filter.<name>.clean command line is read from the config, its leading ~ and its %f
 * placeholders are expanded, and the line is split into arguments. A FilteredContentReader then
 * runs the command in workDir through context. A name with no configured command is logged once
 * and remembered, and the raw file is read from then on.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CleanFilterFactory {

    /**
     * FilteredContentReader also writes the filter's stderr output here.
     */
    final static Logger2 log = LoggerFactory.getLogger("norterex.status.filter");

    final File workDir;
    private final Config config;
    final GitExecutable context;

    public static @NotNull List<String> expandTokens(String tokens, UnixPath path) {
        // On non-Windows platforms only, a leading ~ (bare or right after an opening quote)
        // becomes the user.home property. Because this happens before tokenizing, a quoted home
        // path stays one token.
        if (!Platform2.isWindows()) {
            if (tokens.startsWith("~") || tokens.startsWith("\"~")) {
                tokens = tokens.replaceFirst("~", System.getProperty("user.home"));
            }
        }
        List<String> categories = new ArrayList<>();
        List<String> tokenize = tokenize(tokens);
        // Every %f in every token becomes the repository path without its leading slash. For
        // example, `clean.sh %f` with path /src/a.txt gives [clean.sh, src/a.txt].
        for (String next : tokenize) {
            categories.add(next.replace("%f", path.withoutLeadingSlash()));
        }
        return categories;
    }

    /**
     * Splits on spaces outside double quotes and drops the quote characters themselves. For
     * example, cmd "a b" c gives [cmd, a b, c], and runs of spaces produce no empty tokens.
     */
    public static @NotNull List<String> tokenize(String cmd) {
        boolean inQuotes = false;
        boolean lastIsQuote = false;
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < cmd.length(); i++) {
            char ch = cmd.charAt(i);
            // The character after a quote decides what the quote means. A second quote is kept as
            // a literal quote and does not toggle quoting. Any other character toggles quoting and
            // is then appended, except a space, which ends the token.
            if (lastIsQuote) {
                lastIsQuote = false;
                if (ch != '"') {
                    inQuotes = !inQuotes;
                }

                if (ch == ' ') {
                    flushToken(current, tokens);
                } else {
                    current.append(ch);
                }
                continue;
            }
            if (ch == '"') {
                lastIsQuote = true;
                continue;
            }
            if (ch == ' ' && !inQuotes) {
                flushToken(current, tokens);
            } else {
                current.append(ch);
            }
        }
        flushToken(current, tokens);
        return tokens;
    }

    private static void flushToken(StringBuilder buffer, List<String> result) {
        if (buffer.length() == 0) {
            return;
        }
        result.add(buffer.toString());
        buffer.setLength(0);
    }

    // filters that are not configured, so the error is reported only once
    private final Set<String> failedFilters = new HashSet<>();

    public CleanFilterFactory(File workDir, Config config, GitExecutable context) {
        this.workDir = workDir;
        this.config = config;
        this.context = context;
    }

    /**
     * Gets a git filter driver and returns a file reader that is implemented using that filter driver.
     * This reader is used for computing the length of a file and for reading its content.
     */
    public SizedContentSource createFilteredContentReader(@NotNull final UnixPath repoPath, @NotNull final File workFile, @NotNull String filterName, @Nullable Logger2 statusLog) {
        // A filter already found unconfigured skips the config lookup and the error log, and the
        // file is read unfiltered.
        if (failedFilters.contains(filterName)) {
            if (statusLog != null) {
                statusLog.trace(repoPath + ": createFilteredContentReader: failed");
            }
            return new FileContentSource(workFile);
        }
        String commandTemplate = config.getString("filter", filterName, "clean");
        if (commandTemplate == null) {
            if (statusLog != null) {
                statusLog.trace(repoPath + ": createFilteredContentReader: commandTemplate == null");
            }
            log.error("Clean filter '" + filterName + "' is not configured.");
            failedFilters.add(filterName);
            return new FileContentSource(workFile);
        }
        final List<String> tokens = expandTokens(commandTemplate, repoPath);
        if (statusLog != null) {
            statusLog.trace(repoPath + ": createFilteredContentReader: commandTemplate=" + commandTemplate);
            statusLog.trace(repoPath + ": createFilteredContentReader: tokens=" + tokens);
        }
        // The command runs only when getSize or read is called on the reader, and it runs again on
        // every such call.
        return new FilteredContentReader(this, statusLog, repoPath, workFile, tokens);
    }
}
