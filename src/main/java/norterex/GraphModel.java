package norterex;

/**
 * GMDOC GraphModel.
 */
public class GraphModel {
}
