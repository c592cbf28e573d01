/*
 * Declares a string-valued setting whose whole behaviour lies in the annotation on its supertype.
 * The annotation gives the setting key, a flag saying that a change takes effect without a
 * restart, and the user-facing description. The class body is empty, and no parsing of the value
 * happens here.
 */
package norterex;

import com.miratra.q.core.prop.StringProperty;
import com.miratra.q.core.prop.QPropDescS;

/**
 * The description documents the value format. The value is a comma-separated list of certificate
 * fingerprints, matched in chain order. An escaped asterisk matches any single certificate. A
 * trailing comma forbids extra certificates after the list. An empty value keeps the default
 * root-certificate check.
 */
final class HttpsTrustedFingerprints extends @QPropDescS(
   key = "connection.https.trustedFingerprints",
   needsRestart = false,
   desc = "By default, for those HTTPS connections which NorteRex establishes itself (which means connections not established by the Git executable), NorteRex will verify HTTPS server certificates based on known root certificates. If your company has some internal HTTPS management, it may be necessary to explicitly declare certain HTTPS certificates as trusted. This can be done by listing the SHA-fingerprints of the corresponding certificates.\n\nIf this property is non-empty, NorteRex will parse its content as comma-separated list of fingerprints which must match the actual fingerprints of the certificate chain. `\\*` can be used as wildcard and will match any fingerprint of a single certificate. If the end of the list has been reached and all fingerprints have been matched, NorteRex will assume an overall match, even if there are additional certificates in the chain. If the list is terminated by `,` and there are additional certificates, NorteRex will fail with a mismatch. Examples:\n\n# `AB:52:D3:E8:F9:D7:E3:5C:1D:B7:20:15:9C:52:EC:65:E3:0C:9E:4B`: first certificate fingerprint must match (it's usually the server's certificate), additional certificates from the chain won't matter\n# `\\*,B7:20:15:9C:52:EC:65:E3:0C:9E:4B:AB:52:D3:E8:F9:D7:E3:5C:1D,`: first certificate can be an arbitrary one, second certificate must match, there must not be additional certificates in the chain\n# `\\*`: every certificate will match. *Be careful! This effectively disables certification validation entirely!*\n\nTo figure out the fingerprints, you may set this property to `foobar`, let NorteRex fail to establish the connection and finally check the log file for the expected fingerprints. Alternatively, you may get the fingerprints from your web brower's certificate information page."
) StringProperty {
}
