package norterex;

/**
 * Feature switch for the subtitles of repository actions: an action's subtitle follows its state
 * unless the system property "action.subtitles" is set to false.
 */
public class ActionDefaults {

	/** @return whether actions take the subtitle given with each state update */
	public boolean isEnabledByDefault() {
		return SystemProps.getBooleanProperty("action.subtitles", true);
	}
}
