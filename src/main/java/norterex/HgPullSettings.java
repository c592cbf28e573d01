package norterex;

/**
 * The stored options of the Mercurial pull dialog.
 */
public class HgPullSettings {
}
