package norterex;

/**
 * GMDOC GroupGraphic.
 */
public class GroupGraphic extends GraphPart {
}
