package norterex;

/**
 * GMDOC GraphState.
 */
public class GraphState {
}
