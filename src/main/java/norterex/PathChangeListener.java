/*
 * Receives a change set with its depth level and a flag; DUMMY ignores every notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PathChangeListener {
	PathChangeListener DUMMY = ( changes, depthLevel, checkDebug )-> {
	};

	void notifyChanged( @NotNull Changeset changes,
	                    @NotNull DepthLevel depthLevel,
	                    boolean checkDebug );
}
