package norterex;

/**
 * The stored settings of a Mercurial repository root.
 */
public class HgRootSettings {
}
