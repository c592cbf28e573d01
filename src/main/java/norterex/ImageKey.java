package norterex;

/**
 * GMDOC ImageKey.
 */
public class ImageKey implements ColorScheme4 {
}
