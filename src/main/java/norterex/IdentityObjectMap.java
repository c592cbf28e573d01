package norterex;

/**
 * Maps objects, compared by identity, to their ids.
 */
public class IdentityObjectMap {
}
