package norterex;

/**
 * GMDOC ImageHandle.
 */
public class ImageHandle {
}
