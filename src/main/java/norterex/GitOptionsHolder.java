package norterex;

/**
 * The Git setting that turns the background scan of the working tree on or off.
 */
public interface GitOptionsHolder {

	boolean isBackgroundScan();
}
