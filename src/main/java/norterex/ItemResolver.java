package norterex;

/**
 * GMDOC ItemResolver.
 */
public interface ItemResolver {
}
