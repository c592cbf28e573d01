package norterex;

/**
 * The stored options of the Mercurial commit dialog.
 */
public class HgCommitSettings {
}
