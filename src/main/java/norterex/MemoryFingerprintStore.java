/*
 * Keeps host fingerprints in a HashMap guarded by the instance lock, so any thread can read or
 * write; a repeated put replaces the host's fingerprint, and nothing persists.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MemoryFingerprintStore implements FingerprintStore {
   private final Map<String, String> storedFingerprints = new HashMap<>();

   @Override
   @Nullable
   public synchronized String getFingerprint(@NotNull String host) {
      return this.storedFingerprints.get(host);
   }

   @Override
   public synchronized void putFingerprint(@NotNull String host, @NotNull String fingerprint) {
      this.storedFingerprints.put(host, fingerprint);
   }
}
