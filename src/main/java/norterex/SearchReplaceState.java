package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * {@code SearchReplaceState} encapsulates the most recent search and replace settings.
 */
public class SearchReplaceState implements Persistable {
    /**
     * Previous search and replace entries are held in separate lists, each capped by the maxSize
     * the caller passes on every add.
     */
    private final RecentList previousSearches = new RecentList();
    private final RecentList previousReplaces = new RecentList();
    private boolean caseSensitive;
    private boolean regularExpression;

    /**
     * Returns a {@code boolean} determining whether search is case sensitive.
     *
     * @return whether search is case sensitive
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Sets whether search is case sensitive.
     *
     * @param caseSensitive whether search is case sensitive
     */
    public void setCaseSensitive(final boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Returns a {@code boolean} determining whether the search text is a regular expression.
     *
     * @return whether the search text is a regular expression
     */
    public boolean isRegularExpression() {
        return regularExpression;
    }

    /**
     * Sets whether the search text is a regular expression.
     *
     * @param regularExpression whether the search text is a regular expression
     */
    public void setRegularExpression(final boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * Returns a {@link List} of previous search entries.
     *
     * @return a {@link List} of previous search entries.
     */
    public List getPreviousSearches() {
        // The caller gets a read-only view, so history can change only through addPreviousSearch.
        return Collections.unmodifiableList(previousSearches.getItems());
    }

    /**
     * Returns a {@link List} of previous replace entries.
     *
     * @return a {@link List} of previous replace entries.
     */
    public List getPreviousReplaces() {
        return Collections.unmodifiableList(previousReplaces.getItems());
    }

    /**
     * Adds a search entry to the list of previous search entries.
     *
     * @param search  search entry
     * @param maxSize maximum size of the {@link List}
     */
    public void addPreviousSearch(final String search, final int maxSize) {
        // The cap comes with each call rather than being stored, so the limit can differ between
        // calls.
        previousSearches.add(search, maxSize);
    }

    /**
     * Adds a replacement entry to the list of previous replacement entries.
     *
     * @param replace replacement entry
     * @param maxSize maximum size of the {@link List}
     */
    public void addPreviousReplace(final String replace, final int maxSize) {
        previousReplaces.add(replace, maxSize);
    }

    @Override
    public void writeTo(@NotNull final ValueWriter writer) throws DataException {
        // The keys written here must match the keys read in readFrom, or stored history and flags
        // are lost on reload.
        previousSearches.save("previousSearches", writer);
        previousReplaces.save("previousReplaces", writer);

        writer.putBoolean("caseSensitive", caseSensitive);
        writer.putBoolean("regularExpression", regularExpression);
    }

    @Override
    public void readFrom(@NotNull final ValueReader reader) throws DataException {
        previousSearches.load("previousSearches", reader);
        previousReplaces.load("previousReplaces", reader);

        // When a key is missing, the current field value is kept as the default, so reading an
        // older store leaves the flags unchanged.
        caseSensitive = reader.getBoolean("caseSensitive", this.caseSensitive);
        regularExpression = reader.getBoolean("regularExpression", this.regularExpression);
    }
}
