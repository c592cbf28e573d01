/*
 * Exposes the current tracking mode alongside two separate boolean display flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TrackingSettings{

	@NotNull
	TrackingMode getTrackingMode();

	boolean isShowAddedRemoved();

	boolean isShowUntrackedMissing();
}
