package norterex;

/**
 * The Git settings that concern pushing and tracking, together with the state flags of the
 * repository.
 */
public interface GitOptionsGroup extends RepositoryFlags {

	boolean isAlwaysConfigureTracking();

	boolean isPushTags();

	boolean isSyncPushBeforePull();

	TrackingMode getTrackingMode();
}
