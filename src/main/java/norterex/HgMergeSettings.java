package norterex;

/**
 * GMDOC HgMergeSettings.
 */
public class HgMergeSettings {
}
