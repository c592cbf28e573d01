package norterex;

/**
 * GMDOC KeyedStore.
 */
public class KeyedStore {
}
