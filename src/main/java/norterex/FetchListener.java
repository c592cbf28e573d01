package norterex;

/**
 * The kinds of fetch listeners.
 */
public enum FetchListener {
    NO_OP
}
