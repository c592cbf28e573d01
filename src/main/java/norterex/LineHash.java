package norterex;

/**
 * GMDOC LineHash.
 */
public class LineHash {
}
