package norterex;

/**
 * The stored options of the Mercurial log.
 */
public class HgLogSettings {
}
