package norterex;

/**
 * A status bar item that shows an image.
 */
public class ImageHandle {
}
