package norterex;

/**
 * Defines interface used to transform path and locations.
 */
public interface Transformer
{
    /**
     * Returns every location unchanged.
     */
    public static Transformer NONE = new IdentityTransformer();

    /**
     * Transforms the given path and location and returns the result.
     * 
     * @param refName the path
     * @param url the location to transform
     * @return transformed location 
     */
    public RepoLocation transform(final String refName, final RepoLocation url);
}
