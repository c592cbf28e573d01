/*
 * Holds the current license for a license file, preferring a license supplied by an optional
 * provider over one parsed from disk. loadLicense must run before getLicense, isLicensed,
 * hasLicense or needsRegistration, because they read the license field that only it sets; a
 * missing file or a read error leaves an empty license rather than null. read parses a candidate
 * file for the registration dialog without changing the stored license.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseFile2 extends LicenseFile {

    private final LicenseProvider2 licenseHolder;
    private License license;

    /**
     * The provider may be null, in which case hasSystemLicense is false and only the file on disk
     * counts.
     */
    public static LicenseFile2 create(@NotNull File licenseFile, @NotNull String licenseFilePrefix, @Nullable LicenseProvider2 licenseHolder) {
        if (licenseFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (licenseFilePrefix == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        return new LicenseFile2(licenseFile, licenseFilePrefix, licenseHolder);
    }

    private LicenseFile2(@NotNull File licenseFile, @NotNull String licenseFilePrefix, @Nullable LicenseProvider2 licenseHolder) {
        super(licenseFile, licenseFilePrefix);

        if (licenseFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (licenseFilePrefix == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.licenseHolder = licenseHolder;
    }

    @Override
    @NotNull
    public License getLicense() {
        // Throws IllegalStateException until loadLicense has set the field.
        License license = this.license;
        if (license == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return license;
    }

    @Override
    public boolean verify(File file) {
        return false;
    }

    @Override
    protected boolean isValid(File file) {
        return false;
    }

    @NotNull
    public BlockSplit read(InputStreamSource file) throws IOException, ServiceException {
        // A provider license blocks reading a file with ServiceException, while a ServiceException
        // from parsing is rethrown as ApiException, so the two cases arrive as different exception
        // types.
        if (hasSystemLicense()) {
            throw new ServiceException();
        }
        BlockSplit split;
        try {
            split = readLicenseData(file);
        } catch (ServiceException e) {
            throw new ApiException();
        }
        if (split == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return split;
    }

    public boolean isLicensed() {
        // Trial builds and provider licenses count as licensed; otherwise a license key is needed
        // once the build's end date has passed. Without a key this is true on any day before the
        // end date and false from then on.
        BuildInfo4 build = BuildInfo4.getInstance();
        if (build.isTrial()) {
            return true;
        }
        if (hasSystemLicense()) {
            return true;
        }
        return license.getLicenseKey() != null || new Date().before(build.getEndDate());
    }

    public boolean hasLicense() {
        if (hasSystemLicense()) {
            return true;
        }
        // Unlike isLicensed, neither trial mode nor the end date counts here; only a provider
        // license or a key does.
        return license.getLicenseKey() != null;
    }

    public boolean needsRegistration() {
        if (BuildInfo4.getInstance().isTrial()) {
            return false;
        }
        if (hasSystemLicense()) {
            return false;
        }
        // Registration is asked for only when a non-trial build has neither a provider license nor
        // a key.
        return license.getLicenseKey() == null;
    }

    public void loadLicense() {
        // A non-null provider license wins and the file is not read.
        if (licenseHolder != null) {
            license = (License) licenseHolder.getLicense();
            if (license != null) {
                return; // loaded
            }
        }

        File file = getFile();
        // A missing path or a directory yields an empty license.
        if (!file.isFile()) {
            license = License.createEmpty();
            return;
        }

        try {
            BlockSplit split = readLicenseData(new FileStreamSource(file));
            license = (License) split.getFirst();
        } catch (ServiceException e) {
            LoggerFactory.getLogger("deepgit.license").error(e.getMessage(), e);
            license = License.createEmpty();
        } catch (IOException e) {
            LoggerFactory.getLogger("deepgit.license").error(e.getMessage(), e);
            license = License.createEmpty();
        }
    }

    public boolean hasSystemLicense() {
        // Queries the provider on every call instead of caching the answer.
        return licenseHolder != null && licenseHolder.getLicense() != null;
    }

    @NotNull
    private BlockSplit readLicenseData(InputStreamSource source) throws IOException, ServiceException {
        // The two constant strings and the flag go unchanged to the inherited loadLicense
        // overload, which does the parsing; a null result from it becomes IllegalStateException.
        BlockSplit split = loadLicense(source,
                "E4d-hsNMx-OAyrt-KyWef-p9KIF-ZgWxN-Ttz<T-dGHlW-n9kwZ-sSRrX-V54wt-pX9qi-bxIdF-ZX1Sx-jXtEl->7Tvb-tgevJ->qDYx-913Y5-QuvOU-Xigzg-MRztM-7dVgE-4uBMu-MI2Jv-6nT4T-TySOn-taEaI-Tpiw8-<R9e1-xmKX>-PyiNN-q7OG<-IgJ51-imQpX-PohYi-CkVyl-KkXBO-<V>Yq-wrnsz->30>j-sli73-ZuaQc-Lw<9Q-7>N24-FX12M-w4gIn->mlX0-pEIAz-xmRM6-WLyA7-AbIRC-ghmfL-teCFJ-rfBCl-YvVYC-uXPKI-m<j8y-<57Bs-BRmRM-jioDt-QDtlt-a02ll-E0dGy-2qV52-9ABHT-zhWGD-0LhoB-WQRg1-vbnaY-qOIka-RwtXI-sjS9o-VhH2J-R>QLQ-rSC6w-s4Amq-1nrUu-2<VSk-QOEwn-e7od0-evVTR-3i>3w-H8Gia-nKXYs-DnLHq-YsBFN-EilmY-qGeE3-Aecyd-UESh6-zU0EL-Hj5KE-5wxuP-mbSta-eg2Qb-oNNSl-UijRW-dL5>k-qc3Ha->BEPq-nToI9-P6FWh-YtrAo-dpChg-RX3Ei-iFycd-xa14J-sopxk-Dyibr-qY3MA-bUXDv-tMWEG-SA3RY-YPgMJ-PYAeb-5Vgtj-svZba-pX0fS-0AP3w-nXBhv-yh4r3-vPLW<-yAi4X-ct0Li-6n8uC-eJqbm-zwLjk-Ocvd1-azQxC-rzWm<-CnIBB-Caqpy-faLaz-32qD5-IJbci-6Volb",
                "2r-0UGqw-R2xWn-xGoBf-31mVu-8gRik-PCwKK-QADte-Rjzsa-Rf1Xs-oWuFF-9vMa5-jmr2W-Jfped-VvadA-cWJQ1-a9LZ2-O3ICX-lxqcR-L9bNI-<p>gw-dMk5j-7WqTA-lpOzX-kE>gC-wUTCD-xldxg-lw65O-0MrAA-K>gEh-BL37J-Mhzds-Gm2>Z-HsUd<-udEXh-IotKw-49s00-mbISO-a3eEo-6w3Hk-f5ciN-1bjkj-Ijygf-7NqQo-aj>6v-fWoqU-hvctv-eCi5K-LySgU-Rs3Ly-aFj2I-QXhca-r3TLA-eOFxu-vYIIj-Ot55L->MEeF-JYgqK-gf7mJ-ebr0P-4q5dV-axQyw-eT5I2-8vnwl-v8Sgc-3a6ek-<sduf-x4Amx-R6tdh",
                true);
        if (split == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return split;
    }
}
