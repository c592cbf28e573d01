package norterex;

/**
 * GMDOC LogViewState.
 */
public class LogViewState {
}
