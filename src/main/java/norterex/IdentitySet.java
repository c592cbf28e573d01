package norterex;

/**
 * GMDOC IdentitySet.
 */
public class IdentitySet {
}
