package norterex;

/**
 * The part of a commit graph row that stands for a group of refs.
 */
public class GroupGraphic extends GraphPart {
}
