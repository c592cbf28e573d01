/*
 * Update cancellation, marked fatal and not retryable under the key "update-cancelled"; the
 * upgrade task catches it before its parent type and only logs it.
 */
package norterex;

public class ShellExecuteException extends DamagedInstallException {

    public ShellExecuteException() {
        super(AppLocations.getSecondaryPath() + " update cancelled",
            "update-cancelled",
            "You have cancelled the update of " +
                AppLocations.getSecondaryPath() + ".", null,
            true, false);
    }

}
