/*
 * Persistent search settings: a most-recent-first list of at most 10 patterns, a
 * regular-expression flag and the last entered pattern. addPattern moves a pattern to the front
 * and drops its duplicates and the oldest entries. writeTo and readFrom store the three values
 * under fixed keys, and FilterState builds on both.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchHistory implements Persistable {

    public static void register(DefaultRegistry registry) {
        // Registers the type under the name FindObjectConfiguration with a no-argument factory.
        registry.register("FindObjectConfiguration", SearchHistory.class, SearchHistory::new);
    }

    /**
     * Most recent first; callers reach it only through the read-only view from getPatterns.
     */
    private final List patterns = new ArrayList();
    private boolean regularExpressions;
    private String enteredPattern;

    public SearchHistory() {
    }

    public List getPatterns() {
        // The view is read-only, so changes must go through addPattern and removePattern.
        return Collections.unmodifiableList(this.patterns);
    }

    public boolean isRegularExpressions() {
        return this.regularExpressions;
    }

    public void setRegularExpressions(boolean regularExpressions) {
        this.regularExpressions = regularExpressions;
    }

    public void setEnteredPattern(@Nullable String enteredPattern) {
        this.enteredPattern = enteredPattern;
    }

    public void addPattern(String pattern) {
        // Example: [b, a, c] plus a gives [a, b, c]; an eleventh distinct pattern pushes the last
        // entry out.
        this.removePattern(pattern);
        this.patterns.add(0, pattern);

        while (this.patterns.size() > 10) {
            this.patterns.remove(this.patterns.size() - 1);
        }

    }

    public void removePattern(String pattern) {
        // Loops because each remove call drops only the first match, so every copy goes.
        while (this.patterns.remove(pattern)) {
        }

    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            writer.putString("enteredPattern", this.enteredPattern);
            writer.putCollection("patterns", this.patterns);
            writer.putBoolean("regularExpressions", this.regularExpressions);
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        if (reader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Missing values keep the current ones as defaults.
            this.enteredPattern = reader.getString("enteredPattern", this.enteredPattern);
            // The live list is handed to the reader under the patterns key.
            reader.getCollection("patterns", this.patterns);
            this.regularExpressions = reader.getBoolean("regularExpressions", this.regularExpressions);
        }
    }
}
