package norterex;

/**
 * GMDOC InstallLayout.
 */
public class InstallLayout {
}
