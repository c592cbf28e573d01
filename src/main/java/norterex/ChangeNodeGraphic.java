package norterex;

/**
 * A change node graphic.
 */
public class ChangeNodeGraphic {
}
