package norterex;

/**
 * An about dialog, as used by SubscriptionLicenseUpdater.
 */
public class AboutDialog {
}
