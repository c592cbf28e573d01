/*
 * Wraps a NodeKey as its negation. The name, the URI and the string form each get a leading "!",
 * while equality and the hash code come from the wrapped key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NegatedPattern implements NodeKey {

    private final NodeKey pattern;

    public NegatedPattern(@NotNull NodeKey pattern) {
        this.pattern = pattern;
    }

    @Override
    public String getName() {
        return "!" + this.pattern.getName();
    }

    @Override
    public String getUri() {
        return "!" + this.pattern.getUri();
    }

    @Override
    public boolean equals(Object object) {
        // Compares the exact class, so a subclass instance never equals a NegatedPattern. Two
        // wrappers are equal when their wrapped keys are equal.
        if (object != null && object.getClass() == NegatedPattern.class) {
            return this.pattern.equals(((NegatedPattern) object).pattern);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Same hash as the wrapped key, so a key and its negation share a hash code while still
        // being unequal.
        return this.pattern.hashCode();
    }

    @Override
    public String toString() {
        return "!" + this.pattern;
    }

    public NodeKey getPattern() {
        return this.pattern;
    }
}
