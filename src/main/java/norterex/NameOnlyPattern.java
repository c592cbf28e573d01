/*
 * Matches any path that contains no slash; PathPattern.compile returns it for the pattern *.
 */
package norterex;

final class NameOnlyPattern extends PathPattern {
    @Override
    public boolean matchesAll() {
        return false;
    }

    @Override
    public boolean matches(String path) {
        return !path.contains("/");
    }
}
