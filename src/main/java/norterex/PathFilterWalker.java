/*
 * Path filter over the attribute store that accepts an attribute name when the predicate matches
 * it. When the query passes a true flag, the owner's isEnabled() must also be true.
 */
package norterex;

class PathFilterWalker extends PathFilter3
{
    final PathPredicate predicate;
    final AttributeRegistryAware owner;

    PathFilterWalker(final AttributeRegistryAware owner, final String s, final boolean b, final PathPredicate predicate) {
        super(s, b);
        this.owner = owner;
        this.predicate = predicate;
    }

    @Override
    public boolean accepts(final String s, final boolean b) {
        // A false flag skips the isEnabled check, and the predicate alone decides.
        return (!b || this.owner.isEnabled()) && this.predicate.matches(s);
    }
}
