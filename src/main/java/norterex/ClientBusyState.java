package norterex;

/**
 * A client busy state.
 */
public class ClientBusyState {
}
