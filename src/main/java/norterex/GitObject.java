package norterex;

/**
 * GMDOC GitObject.
 */
public class GitObject {
}
