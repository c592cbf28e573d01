package norterex;

/**
 * The stored options of the Mercurial merge dialog.
 */
public class HgMergeSettings {
}
