package norterex;

/**
 * Paints the label of a ref group in a commit graph row.
 */
public class GroupNodeGraphic {
}
