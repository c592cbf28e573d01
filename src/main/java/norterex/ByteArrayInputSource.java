package norterex;

/**
 * A byte array input source, as used by LicenseCheckPanel, RevisionFile, SubscriptionLicenseUpdater and others.
 */
public class ByteArrayInputSource {
}
