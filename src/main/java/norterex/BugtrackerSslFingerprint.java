/*
 * Records a trusted server certificate as its URL plus MD5 and SHA fingerprint strings computed by
 * FingerprintTrustManager. fromCertificate builds a filled entry, while createEmpty builds an
 * all-null one for the settings registry to fill through readFrom. After construction the fields
 * change only through readFrom, and no method is synchronized.
 */
package norterex;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

public final class BugtrackerSslFingerprint implements Persistable {
    private String url, md5, sha;

    public static boolean fingerprintsMatch(BugtrackerSslFingerprint first, BugtrackerSslFingerprint second) {
        // Both digests must be equal for a match. The first fingerprint must have non-null digests
        // or equals is called on null; a null digest on the second one just gives false.
        boolean md5 = first.getMd5().equals(second.getMd5());
        boolean sha = first.getSha().equals(second.getSha());

        return md5 && sha;
    }

    public static Persistable createEmpty() {
        // All fields are null, so isComplete stays false until readFrom supplies all three values.
        return new BugtrackerSslFingerprint(null, null, null);
    }

    public static BugtrackerSslFingerprint fromCertificate(String url, X509Certificate certificate) {
        return new BugtrackerSslFingerprint(url, FingerprintTrustManager.computeFingerprint(certificate, "MD5"),
                FingerprintTrustManager.computeFingerprint(certificate, "SHA"));
    }

    private BugtrackerSslFingerprint(String url, String md5, String sha) {
        this.url = url;
        this.md5 = md5;
        this.sha = sha;
    }

    @Override
    public String toString() {
        return this.url + " (md5=" + this.md5 + ";sha=" + this.sha + ")";
    }

    public String getUrl() {
        return this.url;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getSha() {
        return this.sha;
    }

    public boolean isComplete() {
        // All three values are required; BugtrackerSettings drops fingerprints that fail this
        // after loading.
        return this.url != null && this.md5 != null && this.sha != null;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        writer.putString("url", this.url);
        writer.putString("md5", this.md5);
        writer.putString("sha", this.sha);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        // Current values act as defaults when a key is absent from the stored data.
        this.url = reader.getString("url", this.url);
        this.md5 = reader.getString("md5", this.md5);
        this.sha = reader.getString("sha", this.sha);
    }

}
