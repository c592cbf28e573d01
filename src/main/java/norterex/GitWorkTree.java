package norterex;

/**
 * GMDOC GitWorkTree.
 */
public class GitWorkTree {
}
