/**
 * Entry point in the default package; it passes every argument unchanged to the updater class.
 */
public class NorteRexUpdater {

	/**
	 * Starts the updater by delegating to its main class.
	 */
	public static void main(String[] args) {
		com.miratra.norterex.NorteRexUpdater.main(args);
	}

}
