package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the license file, application name and the license-specific factories.
 */
public interface LicenseProvider {
    /**
     * @return the file that contains the license, or {@code null}
     */
    @Nullable
    File getLicenseFile();

    String getAppName();

    LicenseRequestFactory createRequestBuilder(LicenseManager license);

    LicenseInfoPanel createInfoPanel(License license);
}
