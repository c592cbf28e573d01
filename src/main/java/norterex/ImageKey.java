package norterex;

/**
 * GMDOC ImageKey.
 */
public class ImageKey {
}
