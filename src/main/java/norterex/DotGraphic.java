package norterex;

/**
 * A dot graphic.
 */
public class DotGraphic {
}
