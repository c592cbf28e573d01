package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * NorteRex User map parser.
 * Format parsed is in form {@code alias = firstname lastname <user@example.org>}
 * Lines starting with {@code #} or {@code ;} are comments; any other format is unrecognized.
 *
 */
public class AuthorMapParser {
    private final File file;

    /**
     * Parses the mapping file
     *
     * @param file input map file
     * @param fallback resolver to use for aliases without an entry
     * @param inputEncoding charset of the file, or {@code null} for the platform default
     * @param ignoreCase passed on to the built map
     *
     * @return parsed map
     *
     * @throws GitException I/O error
     */
    @NotNull
    public static AuthorMap parse(@NotNull File file, @Nullable IdentityResolver fallback, @Nullable String inputEncoding, boolean ignoreCase) throws GitException {
        return new AuthorMapParser(file).parse(fallback, inputEncoding, ignoreCase);
    }

    /**
     * Parses all entries of {@code dataStream} and returns map instance
     *
     * @param dataStream  input stream
     * @param fallback resolver to use
     *
     * @return {@see AuthorMap} instance
     *
     * @throws java.io.IOException stream or encoding issue
     *
     */
    @NotNull
    public static AuthorMap parse(@NotNull InputStream dataStream, @Nullable IdentityResolver fallback, @Nullable String inputEncoding, boolean ignoreCase) throws IOException {
        InputStreamReader dataReader;
        // Without an explicit charset the platform default is used, so non-ASCII names may decode
        // differently between machines.
        if(inputEncoding == null) dataReader = new InputStreamReader(dataStream);
        else dataReader = new InputStreamReader(dataStream, inputEncoding);

        BufferedReader reader = new BufferedReader(dataReader);

        return parseReader(reader, fallback, ignoreCase);
    }

    public AuthorMapParser(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    public AuthorMap parse(@Nullable IdentityResolver fallback, @Nullable final String inputEncoding, final boolean ignoreCase) throws GitException {
        FileInputStream stream = null;
        try {
            // The stream is closed in the finally block even if parsing fails.
            stream = new FileInputStream(file);
            return parse(stream, fallback, inputEncoding, ignoreCase);
        } catch(final IOException e) {
            throw GitException.wrap(e);
        } finally {
            FileUtils3.closeQuietly(stream);
        }

    }

    @NotNull
    private static AuthorMap parseReader(@NotNull BufferedReader reader, @Nullable IdentityResolver fallback, boolean ignoreCase) throws IOException {
        AuthorMapBuilder builder = new AuthorMapBuilder();

        builder.setFallback(fallback);
        builder.setIgnoreCase(ignoreCase);

        // Reads up to end of stream; malformed lines are skipped silently.
        for(;;) {
            String line = reader.readLine();

            if(line == null) break;

            parseLine(line, builder);
        }

        return builder.build();
    }

    private static void parseLine(@NotNull String line, @NotNull AuthorMapBuilder builder) {
       processLine(line, builder);
    }

    private static final String COMMENT = "#", NEW_COMMENT = ";", ASSIGNMENT = "=", CLOSE_EMAIL = ">";

    private static void processLine(@NotNull String line, @NotNull AuthorMapBuilder builder) {
        line = line.trim();

        // Blank lines and lines that are only whitespace are skipped.
        if(line.length() == 0) return ;
        // skip comment lines
        if(line.startsWith(AuthorMapParser.COMMENT) || line.startsWith(NEW_COMMENT)) return ;

        // Splits on the first '=', so the name and email part may itself contain '='.
        int start = line.indexOf('=');
        if(start == -1) return ;

        String alias = line.substring(0, start).trim();
        line = line.substring(start + AuthorMapParser.ASSIGNMENT.length()).trim();

        // The line must end with '>' after trimming, otherwise it is dropped.
        if(!line.endsWith(">")) return ;

        // Uses the first '<', so a name that contains '<' is cut short there.
        start = line.indexOf('<');
        if(start == -1) return ;

        final String name = line.substring(0, start).trim();
        // Skips the single '<' character and drops the trailing '>'; both strings are one
        // character long.
        String email = line.substring(start + AuthorMapParser.ASSIGNMENT.length(), line.length() - AuthorMapParser.CLOSE_EMAIL.length()).trim();

        builder.addEntry(alias, name, email);
    }
}
