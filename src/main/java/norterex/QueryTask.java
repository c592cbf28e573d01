package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Work run against a NodeCache; may fail with NorteRexException.
 */
public interface QueryTask {
  void run(@NotNull NodeCache2 cache) throws NorteRexException;
}
