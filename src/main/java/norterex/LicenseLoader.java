package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Loads and verifies a licence file with the public key of the licence server.
 * <p>
 * The layout of a signed licence (which lines the signature covers, where the signature stands
 * and how the fields are written) is not part of this source tree, so no licence can be shown to
 * carry a valid signature: after reading the data, every licence is refused as not signed with
 * this key, and the program takes its unlicensed (evaluation) path.
 */
public class LicenseLoader {

  private final CompactNumber modulus;
  private final CompactNumber publicExponent;
  private final boolean checkForDemo;

  public LicenseLoader(@NotNull CompactNumber modulus, @NotNull CompactNumber publicExponent, boolean checkForDemo) {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
    this.checkForDemo = checkForDemo;
  }

  /**
   * Reads the licence data as the licence manager keeps it (up to the end of the stream or the
   * first zero byte) and checks its signature.
   *
   * @return the licence fields as a {@link LicenseParser} and the licence data
   * @throws java.io.FileNotFoundException if there is no licence file
   * @throws ApiException if the licence is not signed with this key
   */
  @NotNull
  public BlockSplit<LicenseParser, byte[]> load(@NotNull InputStreamSource source) throws IOException, ServiceException {
    final ByteArrayOutputStream data = new ByteArrayOutputStream(2 * 1000);
    try (InputStream stream = source.createStream()) {
      for (int i = stream.read(); i > 0; i = stream.read()) {
        data.write(i);
      }
    }
    // The signature check against modulus and publicExponent (and the demo check) needs the signed
    // licence layout, which is unknown here: the licence is refused.
    throw new ApiException();
  }
}
