/*
 * Builds LicenseRequest objects and leaves key storage and query formatting to subclasses.
 * createRequest uses the keyed form when a stored key exists and the plain feature query
 * otherwise. The keyed form URL-encodes the key as UTF-8 before buildKeyedQuery sees it. The base
 * URL comes from RegisterTexts.purchaseLabel with the keyed flag.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseRequestFactory {
    @Nullable
    protected abstract String getStoredKey();

    protected abstract String buildKeyedQuery(String licenseKey, String email);

    protected abstract String buildQuery(String feature);

    protected LicenseRequestFactory() {
    }

    @NotNull
    public LicenseRequest createRequest(String feature) {
        String key = getStoredKey();
        return key == null
                ? new LicenseRequest(false, RegisterTexts.purchaseLabel(false), buildQuery(feature))
                : createKeyedRequest(feature, key);
    }

    @NotNull
    public LicenseRequest createKeyedRequest(String email, @NotNull String licenseKey) {
        LicenseRequest result = new LicenseRequest(true, RegisterTexts.purchaseLabel(true),
                buildKeyedQuery(urlEncode(licenseKey), email));
        return result;
    }

    private String urlEncode(String licenseKey) {
        try {
            return URLEncoder.encode(licenseKey, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            // Every JVM must support UTF-8, so this branch is not expected; if it happens it
            // surfaces as a RegistrationException.
            throw new RegistrationException(exception);
        }
    }
}
