package norterex;

import java.io.File;

/**
 * Handles a file, or loads one, which may be cancelled.
 */
public interface FileHandler2 {
  void handleFile(File file);

  EdtResult loadFile(File file) throws OperationCancelledException;
}
