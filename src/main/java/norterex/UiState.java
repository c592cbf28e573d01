package norterex;

/**
 * The ui state values.
 */
public enum UiState {
	CLOSEABLE, RUNNING, UNSAVED
}
