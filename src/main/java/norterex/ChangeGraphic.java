package norterex;

/**
 * A change graphic.
 */
public class ChangeGraphic extends GraphPart {
}
