package norterex;

/**
 * GMDOC HgPushSettings.
 */
public class HgPushSettings {
}
