package norterex;

/**
 * Handles the merge command in a Mercurial log.
 */
public class HgMergeHandler {
}
