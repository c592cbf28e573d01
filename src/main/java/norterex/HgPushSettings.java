package norterex;

/**
 * The stored options of the Mercurial push dialog.
 */
public class HgPushSettings {
}
