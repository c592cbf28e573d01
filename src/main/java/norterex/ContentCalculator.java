package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ContentCalculator {

  /**
   * Raw List types, so the compiler checks no element types here.
   */
  List calculate(@NotNull List paths,
      @NotNull RepositoryHandle repository, @NotNull ProgressListener4 listener, @NotNull CancelToken cancelToken) throws IOException,
      NorteRexException;
}
