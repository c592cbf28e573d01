package norterex;

/**
 * A composite graphic.
 */
public class CompositeGraphic {
}
