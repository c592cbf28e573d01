package norterex;

/**
 * GMDOC HgRootSettings.
 */
public class HgRootSettings {
}
