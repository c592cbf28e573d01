package norterex;

/**
 * GMDOC IdentityObjectMap.
 */
public class IdentityObjectMap {
}
