/*
 * Static helpers for file and stream work that mostly delegate to the SVNKit file utilities and
 * JGit's IO. They rethrow a checked SVNException or IOException wrapped by GitException.wrap,
 * which @SneakyThrows lets escape without a throws clause. The helpers keep no state, so they can
 * be called in any order.
 */
package norterex;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.IO;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.SVNFileListUtil;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

public class FileUtils3 {
  public static void deleteAll(File dir) {
    SVNFileUtil.deleteAll(dir, true);
  }

  @NotNull
  public static File[] listFilesSorted(File directory) {
    // A null listing becomes an empty array, so callers can loop without a null check. Otherwise
    // the entries are sorted by File's natural path ordering, which keeps the order independent of
    // the file system.
    File[] files = SVNFileListUtil.listFiles(directory);
    if (files == null) {
      files = new File[0];
    } else {
      Arrays.sort(files);
    }
    return files;
  }

  @SneakyThrows
  public static void copyInto(@NotNull File from, @NotNull File to) {
    // If the target is an existing directory, the copy lands inside it under the source's own
    // name; otherwise the target is the destination path itself. For example, /a/x.txt copied to
    // the existing directory /b gives /b/x.txt.
    File file = to.isDirectory() ? new File(to, from.getName()) : to;

    try {
      SVNFileUtil.copy(from, file, false, true);
    } catch (SVNException e) {
      throw GitException.wrap(e);
    }
  }

  @SneakyThrows
  public static void copyStream(InputStream from, OutputStream to) {
    try {
      byte[] b = new byte[65536]; // copy buffer size
      int count;
      // The 64 KiB array is reused for each chunk, and the loop stops once read returns zero or
      // -1.
      while ((count = from.read(b)) > 0) {
        to.write(b, 0, count);
      }
    } catch (IOException e) {
      throw GitException.wrap(e);
    } finally {
      // The output is flushed even when the copy fails, and a flush error is dropped so it cannot
      // replace the original exception. Neither stream is closed here; the caller keeps ownership
      // of both.
      try {
        to.flush();
      } catch (IOException ignore) {
      }
    }
  }

  public static File ensureDirectory(File dir) {
    // An existing path is returned as is, even if it is a plain file. A failed mkdirs only logs a
    // warning and still returns the path, so callers cannot assume the directory exists.
    if (dir.exists()) {
      return dir;
    }
    if (!dir.mkdirs()) {
      Diagnostics.getLogger().warn("Failed to create directory " + dir);
    }
    return dir;
  }

  public static void closeQuietly(Closeable closeable) {
    // Accepts null and swallows close errors, so it fits finally blocks where the stream may never
    // have been opened.
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      // ignore
    }
  }

  @NotNull
  @SneakyThrows
  public static File createTempFile() {
    try {
      return SVNFileUtil.createTempFile("svngitkit-tmp-file", "tmp");
    } catch (SVNException e) {
      throw GitException.wrap(e);
    }
  }

  @SneakyThrows
  public static byte[] readFileBytes(File file) {
    try {
      return IO.readFully(file);
    } catch (IOException e) {
      throw GitException.wrap(e);
    }
  }

  @SneakyThrows
  public static void deleteFile(@NotNull File file) {
    try {
      SVNFileUtil.deleteFile(file);
    } catch (SVNException e) {
      throw GitException.wrap(e);
    }
  }

  @SneakyThrows
  public static void writeFileBytes(File file, byte[] bytes) {
    OutputStream stream = null;
    try {
      // FileOutputStream truncates an existing file, and the stream is closed in finally even when
      // the write fails.
      stream = new FileOutputStream(file);
      stream.write(bytes);
    } catch (IOException e) {
      throw GitException.wrap(e);
    } finally {
      closeQuietly(stream);
    }
  }

  /**
   * Tries the rename up to the given number of times, pausing between the attempts, since another
   * process may hold the file for a moment. Returns false if no attempt succeeded, e.g. because the
   * target exists.
   */
  public static boolean renameWithRetry(File from, File to, int attempts) {
    // Pauses start at 2 ms and double after each failed attempt until they reach 128 ms, then stay
    // there: 2, 4, 8, ..., 128, 128. An interrupt ends the current pause early and the loop goes
    // on. Zero or negative attempts return false without trying.
    int sleepMs = 2;
    for (int i = 0; i < attempts; i++) {
      if (from.renameTo(to)) {
        return true;
      }
      try {
        Thread.sleep(sleepMs);
      } catch (InterruptedException ignored) {
      }
      if (sleepMs < 128) {
        sleepMs *= 2;
      }
    }
    return false;
  }

  public static boolean renameWithBackups(File from, File to, int backups) {
    // If the target is free, the file is renamed onto it. Otherwise the index is appended directly
    // to the target path (/x/obj becomes /x/obj0, /x/obj1, ...), and the file is renamed onto the
    // first of these that does not exist. The method returns false when all candidates exist, and
    // a backups value of 0 allows no fallback.
    if (!to.exists()) {
      return from.renameTo(to);
    }

    for (int n = 0; n < backups; n++) {
      File copy = new File(to.getAbsolutePath() + n);
      if (!copy.exists()) {
        return from.renameTo(copy);
      }
    }

    return false;
  }
}
