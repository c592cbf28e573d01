package norterex;

/**
 * GMDOC GridBuilder.
 */
public class GridBuilder {
}
