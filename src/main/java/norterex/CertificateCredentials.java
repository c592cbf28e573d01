package norterex;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credential object for storing SSL certificate fingerprints, identified by a realm.
 */
public final class CertificateCredentials implements Persistable, RealmCredential {

  private String realm;
  private String md5;
  private String sha;

  /**
   * Both a and b must have non-null fingerprints, or equals throws NullPointerException.
   * Certificates match only if both fingerprints agree.
   */
  public static boolean hasSameFingerprints(CertificateCredentials a, CertificateCredentials b) {
    final boolean matchMd5 = a.getMd5().equals(b.getMd5());
    final boolean matchSha = a.getSha().equals(b.getSha());

    return (matchMd5 && matchSha);
  }

  public static Persistable createEmpty() {
    // All fields start null. readFrom fills them, and isComplete() shows whether that succeeded.
    return new CertificateCredentials(null, null, null);
  }

  public static CertificateCredentials fromCertificate(String realm, X509Certificate certificate) {
    return new CertificateCredentials(
        realm,
        FingerprintTrustManager.computeFingerprint(certificate, "MD5"),
        FingerprintTrustManager.computeFingerprint(certificate, "SHA")
    );
  }

  private CertificateCredentials(@Nullable String realm, @Nullable String md5, @Nullable String sha) {
    this.realm = realm;
    this.md5 = md5;
    this.sha = sha;
  }

  @Override
  public String toString() {
    // Null fields print as "null", for example "null (md5=null;sha=null)".
    return realm + " (md5=" + md5 + ";sha=" + sha + ")";
  }

  @Override
  public String getRealm() {
    return realm;
  }

  /**
   * Gets the certificate MD5 fingerprint.
   *
   * @return MD5
   */
  public String getMd5() {
    return md5;
  }

  /**
   * Gets the certificate SHA fingerprint.
   *
   * @return SHA
   */
  public String getSha() {
    return sha;
  }

  /**
   * Determines whether this certificate is complete, that is, are all
   * fields set.
   *
   * @return whether this certificate is complete
   */
  public boolean isComplete() {
    return (realm != null)
        && (md5 != null)
        && (sha != null);
  }

  @Override
  public void writeTo(@NotNull ValueWriter rx) {
    rx.putString("realm", realm);
    rx.putString("md5", md5);
    rx.putString("sha", sha);
  }

  @Override
  public void readFrom(@NotNull ValueReader rv) throws DataException {
    // Data saved under "url" instead of "realm" still loads. Missing keys keep the current values.
    realm = rv.getString("realm", rv.getString("url", realm));
    md5 = rv.getString("md5", md5);
    sha = rv.getString("sha", sha);
  }

}
