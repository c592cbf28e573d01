package norterex;

/**
 * The colors and size that an image of the commit graph is rendered with; rendered images are
 * cached by it.
 */
public class ImageKey implements ColorScheme4 {
}
