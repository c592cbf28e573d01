package norterex;

/**
 * The Git settings that concern scanning and refreshing the working tree.
 */
public interface GitOptionsHolder {

	boolean isBackgroundScan();

	boolean isUntrackedExcluded();

	boolean isRenameDetectionWarnings();

	boolean isRefreshInspectEols();
}
