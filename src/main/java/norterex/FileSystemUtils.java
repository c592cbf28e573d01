package norterex;

import com.sun.jna.platform.win32.Kernel32;

import java.io.File;
import java.io.IOException;

public class FileSystemUtils {
  
  /**
   * Returns true outside of Windows; on Windows, true if the file is on a
   * fixed drive or on a UNC path.
   */
  public static boolean isRemote(File file) {
    // Outside Windows this always answers true, without looking at the file.
    if (!Platform2.isWindows()) {
      return true;
    }
    
    // Returns true only for a fixed drive, or for a path without a drive colon that starts with a
    // backslash, such as a UNC path.
    final int DRIVE_FIXED = 3;
    return isDriveType(file, DRIVE_FIXED);
  }

  /** 
   * Check if the canonical file differs from the absolute file.
   */
  public static boolean isSymlink(File file) {
    try {
      // Any path whose canonical form differs counts, including a path with a symlinked parent; an
      // IOException yields false.
      return !(FileUtils2.canonicalFile(file).equals(file.getAbsoluteFile()));
    } catch (IOException ioex) {
      return false;
    }
  }

  private static boolean isDriveType(File file, int drive) {
    final String path = file.getAbsolutePath();
    // The root includes the colon and backslash, e.g. "C:\" from "C:\work\x".
    final int colonPos = path.indexOf(":\\");
    if (colonPos == -1) {
      return path.startsWith("\\");
    }
    final String rootDir = path.substring(0, colonPos + 2);
    return drive == Kernel32.INSTANCE.GetDriveType(rootDir);
  }
}
