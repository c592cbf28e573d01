/*
 * Maps each host to one trusted fingerprint; DEFAULT is a shared in-memory store that lasts only
 * while the process runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FingerprintStore {
   FingerprintStore DEFAULT = new MemoryFingerprintStore();

   @Nullable
   String getFingerprint(@NotNull String host);

   void putFingerprint(@NotNull String host, @NotNull String fingerprint);
}
