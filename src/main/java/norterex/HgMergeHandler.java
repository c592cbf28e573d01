package norterex;

/**
 * GMDOC HgMergeHandler.
 */
public class HgMergeHandler {
}
