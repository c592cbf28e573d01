/*
 * Immutable key pairing a Git text attribute state with an eol style for the text rule map;
 * equality and hashing use only these two enum fields.
 */
package norterex;

/** A lookup key for the text, eol pair. */
final class TextEolKey {
    private final AttrState textAttr;
    private final EolStyle  eolAttr;

    public TextEolKey(AttrState textAttributeValue, EolStyle eolAttributeValue) {
        this.textAttr = textAttributeValue;
        this.eolAttr = eolAttributeValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextEolKey that = (TextEolKey) o;

        // Reference checks suffice for enum values and also treat two nulls as equal.
        if (eolAttr != that.eolAttr) return false;
        if (textAttr != that.textAttr) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier scheme as SvnEolKey, with a null field counted as 0.
        int result = textAttr != null ? textAttr.hashCode() : 0;
        result = 31 * result + (eolAttr != null ? eolAttr.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GsGitEolPair{" +
                "textAttributeValue=" + textAttr +
                ", eolAttributeValue=" + eolAttr +
                '}';
    }
}
