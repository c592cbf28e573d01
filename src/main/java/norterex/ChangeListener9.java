package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener9 {
	/**
	 * Listener that ignores every change notification.
	 */
	ChangeListener9 DUMMY = ( changes, depthLevel, checkDebug )-> {
	};

	void notifyChanged( @NotNull Changeset changes,
	                    @NotNull DepthLevel depthLevel,
	                    boolean checkDebug );
}
