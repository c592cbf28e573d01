package norterex;

/**
 * Prepares the installation updater.
 */
public final class UpdaterSetup {
}
