/*
 * Name predicate that accepts only a string equal to the given name; it never accepts null input.
 */
package norterex;

class ExactNameMatcher implements NamePredicate
{
    final String name;
    final AttributeRegistryAware owner;

    ExactNameMatcher(final AttributeRegistryAware owner, final String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public boolean matches(final String anotherString) {
        return this.name.equals(anotherString);
    }
}
