/*
 * Decides whether to trust a server's TLS certificate chain for a single host. checkServerTrusted
 * first tries PKIX validation against the platform's default trust anchors, which are gathered
 * once in the static initializer, when local authorities are enabled. Otherwise it compares the
 * leaf certificate's SHA fingerprint with the one stored for the host and with an optional default
 * fingerprint. When neither matches, it asks the user through FingerprintDialogTask and stores the
 * accepted fingerprint. Any refusal is thrown as a CertificateException. The host key is reduced
 * from the URL once in the constructor and is used for both the store and the dialog.
 */
package norterex;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FingerprintTrustManager implements X509TrustManager {
   private final String defaultFingerprint;
   private final boolean trustLocalAuthorities;
   final String host;
   private final FingerprintStore fingerprintStore;
   final DialogParent dialogDisplayer;

   public FingerprintTrustManager(@Nullable String defaultFingerprint, @NotNull String url, boolean trustLocalAuthorities, @NotNull FingerprintStore fingerprintStore, @Nullable DialogParent dialogDisplayer) {
      this.defaultFingerprint = defaultFingerprint;
      this.trustLocalAuthorities = trustLocalAuthorities;
      // Reduce the URL to the part between "://" and the next '/'
      String host = url;
      int start = url.indexOf("://");
      if (start > 0) {
         start += 3;
         int end = url.indexOf(47, start);
         if (end >= 0) {
            host = host.substring(start, end);
         }
      }

      this.host = host;
      this.fingerprintStore = fingerprintStore;
      this.dialogDisplayer = dialogDisplayer;
   }

   /**
    * Advertises no issuers; acceptance is decided entirely in checkServerTrusted.
    */
   @Override
   public X509Certificate[] getAcceptedIssuers() {
      log.debug("getAcceptedIssuers");
      return new X509Certificate[0];
   }

   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType) {
      log.debug("checkClientTrusted "+chain+" "+authType);
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      if (chain == null || chain.length == 0) {
         log.debug(this.host+" not trusted, no server certificate");
         throw new CertificateException("The server \'"+this.host+"\' did not present a certificate.");
      }

      if (chain != null && chain.length != 0) {
         // A chain that validates against a default trust anchor is accepted without any
         // fingerprint check, and nothing is written to the store.
         if (this.trustLocalAuthorities && isLocallyTrusted(chain)) {
            log.debug(this.host+" trusted by locally trusted authority");
         } else {
            // Only the leaf certificate is fingerprinted; SHA yields 20 bytes, rendered as 59
            // characters such as "AB:01:…", which is 40 hex digits plus 19 colons.
            String fingerprint = computeFingerprint(chain[0], "SHA");
            String knownFingerprint = this.fingerprintStore.getFingerprint(this.host);
            // With a stored value, either the stored or the default fingerprint is accepted, and a
            // match on the default leaves the stored value unchanged.
            if (knownFingerprint != null) {
               if (Objects.equals(fingerprint, knownFingerprint) || this.defaultFingerprint != null && Objects.equals(fingerprint, this.defaultFingerprint)) {
                  log.debug(this.host+" trusted by known fingerprint");
                  return;
               }
            } else if (this.defaultFingerprint != null && Objects.equals(fingerprint, this.defaultFingerprint)) {
               this.fingerprintStore.putFingerprint(this.host, this.defaultFingerprint);
               log.debug(this.host+" trusted by default fingerprint");
               return;
            }

            // Reaching here means the fingerprint is unknown or has changed; without a dialog
            // parent the certificate is refused.
            if (this.dialogDisplayer == null) {
               log.debug(this.host+" not trusted, no dialog displayer set");
               throw new CertificateException("The fingerprint of the server \'"+this.host+"\' has been rejected by the user (dialog displaying disabled)");
            } else {
               log.debug(this.host+" not trusted, asking user");
               // knownFingerprint is non-null here only when it differs from the presented value,
               // which makes the dialog show its changed-fingerprint warning.
               FingerprintDialogTask task = new FingerprintDialogTask(this, fingerprint, knownFingerprint);
               if (!task.wasConfirmed()) {
                  log.debug(this.host+" not trusted, fingerprint rejected by user");
                  throw new CertificateException("The fingerprint of the server \'"+this.host+"\' has been rejected by the user.");
               } else {
                  log.debug(this.host+" trusted now by user");
                  // The accepted fingerprint replaces any stored one, so later handshakes with the
                  // same certificate pass without asking.
                  this.fingerprintStore.putFingerprint(this.host, fingerprint);
               }
            }
         }
      }
   }

   /**
    * Builds an X.509 path from the whole chain and validates it with PKIX against the shared
    * anchors; any setup or validation exception is logged and counts as not trusted.
    */
   private static boolean isLocallyTrusted(X509Certificate[] chain) {
      Assertions.check(chain.length > 0);
      final X509Certificate certificate = chain[0];

      try {
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         CertPath path = factory.generateCertPath(Arrays.asList(chain));
         CertPathValidator validator = CertPathValidator.getInstance("PKIX");
         // validate reports a path that does not reach an anchor by throwing
         // CertPathValidatorException, so a failure normally ends in the catch block rather than
         // as a null result.
         PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult)validator.validate(path, pkixParameters);
         if (result == null) {
            log.debug(() -> {
               return "Validation for "+certificate.getSubjectDN()+" failed";
            });
            return false;
         } else {
            log.debug(() -> {
               return "Validation for "+certificate.getSubjectDN()+" succeeded by "+result.getTrustAnchor().getTrustedCert().getSubjectDN();
            });
            return true;
         }
      } catch (CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertPathValidatorException e) {
         log.error("Validation for "+certificate.getSubjectDN()+" failed", e);
         return false;
      }
   }

   @SneakyThrows
   public static String computeFingerprint(X509Certificate certificate, String algorithm) {
      byte[] encoded = certificate.getEncoded();

      MessageDigest digest;
      try {
         digest = MessageDigest.getInstance(algorithm);
      } catch (NoSuchAlgorithmException e) {
         throw new CertificateException("Can\'t create MD5-digest!");
      }

      byte[] hash = digest.digest(encoded);
      StringBuffer buffer = new StringBuffer();

      for(int index = 0; index < hash.length; ++index) {
         appendHexByte(hash[index], buffer);
         // The colon goes only between bytes; for example, the bytes 0x0A, 0xFF, 0x10 give
         // "0A:FF:10".
         if (index < hash.length - 1) {
            buffer.append(":");
         }
      }

      return buffer.toString();
   }

   private static void appendHexByte(byte value, StringBuffer buffer) {
      char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
      // The masks take the high and low nibble; masking before the shift keeps a negative byte
      // such as -1 from sign-extending, so (-1 & 240) >> 4 is 15 and the result is "FF".
      int high = (value & 240) >> 4;
      int low = value & 15;
      buffer.append(digits[high]);
      buffer.append(digits[low]);
   }

   private static final Logger2 log = LoggerFactory.getLogger("norterex.transport.http");
   /**
    * Shared by all instances and set only by the static initializer; it stays null if that
    * initializer fails.
    */
   private static PKIXParameters pkixParameters;

   static {
      log.debug("Initializing trusted local authorities");

      try {
         // Initialising the factory with a null KeyStore loads the platform's default trust store,
         // and the accepted issuers of each of its trust managers become PKIX anchors.
         TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         HashSet anchors = new HashSet();
         factory.init((KeyStore)null);
         Arrays.asList(factory.getTrustManagers()).stream().forEach((manager) -> {
            X509TrustManager trustManager = (X509TrustManager)manager;
            Arrays.asList(trustManager.getAcceptedIssuers()).forEach((issuer) -> {
               log.debug(() -> {
                  return "  adding "+issuer.getSubjectDN();
               });
               anchors.add(new TrustAnchor(issuer, null));
            });
         });
         pkixParameters = new PKIXParameters(anchors);
         // With revocation disabled, validation does not consult CRL or OCSP sources.
         pkixParameters.setRevocationEnabled(false);
      } catch (NoSuchAlgorithmException | KeyStoreException | InvalidAlgorithmParameterException e) {
         log.error(e.getMessage(), e);
      }
   }
}
