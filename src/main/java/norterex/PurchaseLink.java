/*
 * Builds the vendor purchase-page URLs for the LicenseRequestFactory hooks, with and without a
 * license key. It takes the key from the bytes that LicenseManager has cached. Both URL forms add
 * a "cn/" path segment when the BlameStore's hasLicense returns true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.BlameStore;

public final class PurchaseLink extends LicenseRequestFactory {
    @NotNull
    public static String buildPurchaseUrl(String param, BlameStore commercialMode) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://www.vendor.example/");
        if (commercialMode.hasLicense()) {
            stringBuilder.append("cn/");
        }
        stringBuilder.append("norterex/purchase?");
        stringBuilder.append(param);
        String string = stringBuilder.toString();
        return string;
    }

    private final LicenseManager license;
    @NotNull
    private final BlameStore environment;

    public PurchaseLink(@NotNull LicenseManager licenseManager, @NotNull BlameStore commercialMode) {
        super();
        this.license = licenseManager;
        this.environment = commercialMode;
    }

    @Nullable
    @Override
    protected String getStoredKey() {
        byte[] licensec = this.license.getCachedBytes(true);
        // Null when nothing is cached; otherwise the bytes are turned into text by the manager.
        return (licensec != null) ? this.license.decodeText(licensec) : null;
    }

    @Override
    protected String buildKeyedQuery(String licenseKey, String param) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://www.vendor.example/");
        if (this.environment.hasLicense())
            stringBuilder.append("cn/");
        // Unlike the static form, this path ends in "/?license=", and the key is inserted
        // unencoded ahead of the extra param.
        stringBuilder.append("norterex/purchase/?license=");
        stringBuilder.append(licenseKey);
        stringBuilder.append('&');
        stringBuilder.append(param);
        return stringBuilder.toString();
    }

    @Override
    protected String buildQuery(String param) {
        // Reuses the static builder so the unkeyed URL uses the same host and region logic.
        return buildPurchaseUrl(param, this.environment);
    }
}
