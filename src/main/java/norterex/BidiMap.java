package norterex;

/**
 * A bidi map, as used by SshTransport.
 */
public class BidiMap {
}
