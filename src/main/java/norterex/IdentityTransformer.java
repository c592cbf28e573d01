/*
 * Returns the location it is given unchanged and ignores refName. Transformer.NONE uses it.
 */
package norterex;

final class IdentityTransformer implements Transformer
{
    @Override
    public RepoLocation transform(final String refName, final RepoLocation location)
    {
        return location;
    }
}
