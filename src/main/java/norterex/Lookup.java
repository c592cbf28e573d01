/*
 * Resolves a key to a RootAnchorPair; isReady reports whether the lookup is ready.
 */
package norterex;

public abstract class Lookup {
    public abstract RootAnchorPair resolve(Object key);
    public abstract boolean isReady();
}
