package norterex;

/**
 * Submodule list.
 */
public class SubmoduleList {
}
