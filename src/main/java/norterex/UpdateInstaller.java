package norterex;

/**
 * Update installer.
 */
public class UpdateInstaller {
}
