/*
 * Path predicate that accepts only a string equal to the given path; it never accepts null input.
 */
package norterex;

class ExactPathMatcher implements PathPredicate
{
    final String path;
    final AttributeRegistryAware owner;

    ExactPathMatcher(final AttributeRegistryAware owner, final String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public boolean matches(final String anotherString) {
        return this.path.equals(anotherString);
    }
}
