/*
 * Matches one exact path string. matchesAll returns true, which makes RuleIndex file the pattern
 * under its normalized text.
 */
package norterex;

final class LiteralPathPattern extends PathPattern {
    final String literal;

    LiteralPathPattern(String literal) {
        this.literal = literal;
    }

    @Override
    public boolean matchesAll() {
        return true;
    }

    @Override
    public boolean matches(String path) {
        return this.literal.equals(path);
    }
}
