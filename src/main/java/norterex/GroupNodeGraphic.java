package norterex;

/**
 * GMDOC GroupNodeGraphic.
 */
public class GroupNodeGraphic {
}
