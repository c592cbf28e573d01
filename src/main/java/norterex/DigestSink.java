/*
 * Feeds the bytes of every accepted file into a single Git message digest.
 */
package norterex;

import java.security.MessageDigest;

import org.eclipse.jgit.lib.Constants;

class DigestSink
  implements ContentAcceptor
{
  final MessageDigest digest;

  DigestSink()
  {
    this.digest = Constants.newMessageDigest();
    this.digest.reset();
  }

  @Override
  public void accept(final String path, final byte[] bytes) {
    // The path is ignored, so only the bytes and the order in which they arrive affect the result.
    this.digest.update(bytes);
  }

  public byte[] digest() {
    // MessageDigest.digest resets the state, so a second call returns the hash of no input.
    return this.digest.digest();
  }
}
