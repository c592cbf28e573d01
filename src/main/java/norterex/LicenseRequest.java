/*
 * Immutable request description: whether a license key is included, the base URL value, and the
 * query built by a LicenseRequestFactory.
 */
package norterex;

public class LicenseRequest {
    public final boolean hasLicenseKey;
    public final String baseUrl;
    public final String query;

    public LicenseRequest(boolean hasLicenseKey, String baseUrl, String query) {
        this.hasLicenseKey = hasLicenseKey;
        this.baseUrl = baseUrl;
        this.query = query;
    }
}
