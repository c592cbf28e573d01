package norterex;

/**
 * GMDOC HgLogSettings.
 */
public class HgLogSettings {
}
