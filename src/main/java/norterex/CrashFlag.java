/*
 * Conditions the HotSpot log parser detects in a crash log, each with a hyphenated code string.
 */
package norterex;

public enum CrashFlag {
    LOW_FREE_PAGEFILE("low-free-pagefile"),
    LOW_TOTAL_PAGEFILE("low-total-pagefile"),
    BIG_PROCESS_ID("big-process-id"),
    HELPER_APPLICATION_CRASHED("helper-application-crashed"),
    EXCEPTION_IN_PAGE_ERROR("exception-in-page-error");

    public final String code;

    CrashFlag(String code) {
        this.code = code;
    }
}
