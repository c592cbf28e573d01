package norterex;

/**
 * GMDOC LocationResolver.
 */
public class LocationResolver {
}
