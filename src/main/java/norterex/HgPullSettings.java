package norterex;

/**
 * GMDOC HgPullSettings.
 */
public class HgPullSettings {
}
