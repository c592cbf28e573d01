package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a pattern and prefixes every form with "!".
 */
public class NegatedPattern implements ReviewIdentity {

    private final ReviewIdentity pattern;

    public NegatedPattern(@NotNull ReviewIdentity pattern) {
        this.pattern = pattern;
    }

    @Override
    public String getShortForm() {
        return "!" + this.pattern.getShortForm();
    }

    @Override
    public String getLongForm() {
        return "!" + this.pattern.getLongForm();
    }

    @Override
    public boolean equals(Object object) {
        // Compares exact classes, so subclasses never equal a NegatedPattern. Equality delegates
        // to the wrapped pattern.
        if (object != null && object.getClass() == NegatedPattern.class) {
            return this.pattern.equals(((NegatedPattern) object).pattern);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the wrapped pattern's hash, consistent with equals. Both negated and plain forms
        // share a hash but are not equal.
        return this.pattern.hashCode();
    }

    @Override
    public String toString() {
        return "!" + this.pattern;
    }

    public ReviewIdentity getPattern() {
        return this.pattern;
    }
}
