package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ContentCalculator {

  /**
   * Works out the adhoc modifications of the given modifications; the listener hears one call per
   * step.
   */
  List calculate(@NotNull List<ConflictRegion> paths,
      @NotNull RepositoryHandle repository, @NotNull ProgressListener4 listener, @NotNull CancelToken cancelToken) throws IOException,
      NorteRexException;
}
