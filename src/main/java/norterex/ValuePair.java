package norterex;

/**
 * Pairs a key with its case-normalized value; equality needs both to match.
 */
public class ValuePair implements FileFilter {

    private final String key;
    private final String normalized;

    /**
     * Creates a filter for given key.
     *
     * @param key   the key
     * @param value the value
     */
    public ValuePair(final String key, final String value) {
        // Normalizing here makes equals and hashCode ignore case as PathUtils defines it.
        final String lineKey = PathUtils.normalizeCase(value);
        this.key = key;
        this.normalized = lineKey;
    }

    @Override
    public final String getDescription() {
        return key;
    }

    @Override
    public final String getPattern() {
        return normalized;
    }

    /**
     * Returns the key.
     *
     * @return the key
     */
    @Override
    public final String toString() {
        return key;
    }

    /**
     * Returns true if the key and the normalized value match.
     *
     * @param o the object to be compared with
     * @return true if the key and the normalized value match
     */
    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof ValuePair)) {
            return false;
        }

        ValuePair ValuePair = (ValuePair) o;
        return ValuePair.key.equals(this.key) && ValuePair.normalized.equals(this.normalized);
    }

    /**
     * Returns the hash code of the normalized value.
     *
     * @return the hash code
     */
    @Override
    public final int hashCode() {
        // Hashing only the normalized value is consistent with equals, which also requires it to
        // match.
        return normalized != null ? normalized.hashCode() : 0;
    }
}
