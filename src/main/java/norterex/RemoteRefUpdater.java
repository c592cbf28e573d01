package norterex;

/**
 * Remote ref updater.
 */
public class RemoteRefUpdater {
}
