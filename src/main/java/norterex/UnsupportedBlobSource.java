/*
 * Every method throws RegistrationException, so it suits only callers that never read content,
 * such as the gitlink check in SubmoduleStatusSnapshot.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class UnsupportedBlobSource implements BlobSource {
  @Override
  public SizedContentSource openReader(@Nullable Logger2 debugLogger) {
    throw new RegistrationException();
  }

  @Override
  public TriState getFilterType() {
    throw new RegistrationException();
  }

  @Override
  public boolean needsConversion() {
    throw new RegistrationException();
  }
}
