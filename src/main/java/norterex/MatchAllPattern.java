/*
 * Matches no path while reporting matchesAll as true; PathPattern.compile returns it when a
 * literal cannot be unescaped.
 */
package norterex;

final class MatchAllPattern extends PathPattern {
    @Override
    public boolean matchesAll() {
        return true;
    }

    @Override
    public boolean matches(String path) {
        return false;
    }
}
