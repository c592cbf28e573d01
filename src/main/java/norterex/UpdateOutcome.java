/*
 * Outcomes passed to UpdateReporter.notifyUpdateBlocked. Reordering the constants changes their
 * ordinals.
 */
package norterex;

public enum UpdateOutcome
{
    FETCH_INITIALIZATION_FAILED,
    FETCH_DELAYED,
    FETCH_ABORTED,
    UPGRADE_REQUIRED,
    UPDATE_NOT_COVERED_BY_LICENSE,
    MAJOR_VERSION_MISMATCH,
    INSTALLATION_BROKEN,
    INSTALLATION_COULD_NOT_BE_UPDATED,
    LOCAL_BUILD_NO_BUILDNUM,
    LOCAL_BUILD_MORE_RECENT,
    LOCAL_BUILD_IDENTICAL;
}
