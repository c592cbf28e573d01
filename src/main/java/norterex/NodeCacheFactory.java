/*
 * Callback that NodeCacheHolder uses to build a new graph when its stored one cannot be reused.
 */
package norterex;

public interface NodeCacheFactory {
    GraphLogModel createCache() throws NorteRexException;
}
