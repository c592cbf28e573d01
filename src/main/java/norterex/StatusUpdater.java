package norterex;

/**
 * Status updater.
 */
public class StatusUpdater {
}
