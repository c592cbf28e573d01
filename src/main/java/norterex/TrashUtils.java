/*
 * Moves files to the desktop trash: on Linux by running /usr/bin/trash-put with their absolute
 * paths, elsewhere through JNA's FileUtils. Failures on either path become IOExceptions.
 * moveToTrash rethrows these through sneakyThrow, so callers need not declare them.
 */
package norterex;

import com.sun.jna.LastErrorException;
import com.sun.jna.platform.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TrashUtils {

  public static boolean isAvailable() {
    if (Platform2.isLinux()) {
        // On Linux, being available only means the trash-put executable exists.
        return new File("/usr/bin/trash-put").isFile(); //$NON-NLS-1$
    } else {
        return FileUtils.getInstance().hasTrash();
    }
  }

  public static void moveToTrash(File[] files, TaskContext context) {
    try {
      if (Platform2.isLinux()) {
        List<String> command = new ArrayList<String>();
        command.add("/usr/bin/trash-put"); //$NON-NLS-1$
        for (File file : files) {
          command.add(file.getAbsolutePath());
        }
        
        try {
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          int exitCode = ProcessRunner.run(
            command,
            null, null,
            NullOutputStream.INSTANCE, output,
            EmptyInputStream.INSTANCE,
            false,
            null, null,
            context);
          
          if (exitCode != 0 || output.size() > 0) {
            // Any output is treated as a failure message.
            throw new IOException(output.toString("UTF-8")); //$NON-NLS-1$
          }
        } catch (ExecException e) {
          // A failure to run the command is wrapped with its cause.
          throw new IOException("Failed to trash files", e); //$NON-NLS-1$
        }
      } else {
        try {
            FileUtils.getInstance().moveToTrash(files);
        } catch (LastErrorException e) {
          throw new IOException(e);
        }
      }
    } catch (Throwable thrown) {
      // Every throwable, including the IOExceptions built above, leaves through sneakyThrow, which
      // throws it unchanged; the return type only lets the call be written after throw.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call, so no throws clause is needed for a checked
    // exception.
    throw (T) thrown;
  }
}
