/*
 * Computes a digest and byte count of an input stream by reading it one byte at a time through
 * SVNKit's checksum stream. The length and digest come back through one-element arrays, and
 * computeChecksum does the work for all three entry points. digestNode opens a repository blob and
 * always uses SHA-256. computeDigestWithAlgorithm passes the algorithm through, and computeDigest
 * passes null to it.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.internal.wc.admin.SVNChecksumInputStream;

public class Checksums {
  @NotNull
  public static String computeDigest(InputStream inputStream, boolean reset) {
    // A null algorithm is passed straight through to the checksum stream, which picks its own
    // default.
    String digest = computeDigestWithAlgorithm(inputStream, reset, null);
    if (digest == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return digest;
  }

  /**
   * Fills result[0] with the SHA-256 digest and resultLength[0] with the byte count. The stream is
   * not reset here and is closed when done.
   */
  @SneakyThrows
  public static void digestNode(GitSvnRepository repository, CommitHash hash, String[] result, long[] resultLength) {
    try (InputStream stream = repository.openBlob(hash)) {
      computeChecksum(stream, false, "SHA-256", result, resultLength);
    }
  }

  public static String computeDigestWithAlgorithm(InputStream inputStream, boolean reset, String algorithm) {
    String[] results = new String[1];
    long[] resultLength = new long[1];
    computeChecksum(inputStream, reset, algorithm, results, resultLength);
    return results[0];
  }

  @SneakyThrows
  public static void computeChecksum(InputStream inputStream, boolean reset, String algorithm, String[] results, long[] length) {
    SVNChecksumInputStream checksumStream = new SVNChecksumInputStream(inputStream, algorithm);
    if (reset) {
      Diagnostics.assertTrue(inputStream.markSupported());
    }
    // The length is cleared before counting so a reused array does not add to an old total.
    length[0] = 0L;
    try {
      while (checksumStream.read() != -1) {
        length[0] += 1L;
      }
      results[0] = checksumStream.getDigest();
      if (reset) {
        inputStream.reset();
      }
      // The null check runs only after reset, so a stream the caller asked to rewind is rewound
      // even when no digest is produced.
      Diagnostics.requireNotNull(results[0], "Md5 is not supported");
    } catch (IOException iOException) {
      throw GitException.wrap(iOException);
    }
  }
}
