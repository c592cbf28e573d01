/*
 * Static helpers for files, streams, paths and processes: temporary files and directories,
 * recursive deletion, copying and moving with retries, reading streams into strings or bytes,
 * hashing, directory listing, canonical paths, PATH lookup and logging of commands. Every file
 * copy goes through copyFileDispatch, which picks stream or channel copying from a flag read once
 * when the class loads. The retry loops for delete, copy and move share one backoff: up to 100
 * attempts, sleeping 2, 4, 8 ms and so on, capped at 128 ms. Several methods that declare no
 * checked exception still pass IOException on unchanged through sneakyThrow. The listing helpers
 * normalize entry names, and deleteRecursively walks a directory through listChildren.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.file.InvalidPathException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtils2 {
  /**
   * True only when the system property "q.io.stream" equals "true", ignoring case; the default
   * "false" selects channel copying. It is read once at class initialization, so setting the
   * property later changes nothing.
   */
  private static final boolean streamCopyEnabled = Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty("q.io.stream", "false"));

  /**
   * Passes a null parent, so File.createTempFile uses the default temporary directory.
   */
  public static File createTempDirectory(String name, String parentDirectoryName) throws IOException {
    return createTempDirectory(null, name, parentDirectoryName);
  }

  /**
   * Creates a temporary file to reserve a unique path, then deletes it and creates a directory at
   * that path. parentDirectoryName becomes the file suffix. The booleans from delete and mkdirs
   * are not checked; the path is returned either way.
   */
  public static File createTempDirectory(@Nullable File parentDir, String name, @Nullable String parentDirectoryName) throws IOException {
    File res = createTempFile(name, parentDirectoryName, parentDir);
    res.delete();
    res.mkdirs();
    return res;
  }

  public static File createTempFile(String name, @Nullable String extension, @Nullable File directory) throws IOException {
    // Example: name "a" gives "a-" (2 chars), so the loop runs again and gives "a--"; name "abc"
    // gives "abc-". File.createTempFile rejects prefixes shorter than 3 characters.
    StringBuilder prefix = new StringBuilder(name);
    // always at least one '-', and the prefix must have at least 3 characters
    do {
      prefix.append("-");
    } while (prefix.length() < 3);
    // A null extension makes File.createTempFile use ".tmp", and a null directory makes it use the
    // default temporary directory.
    return File.createTempFile(prefix.toString(), extension, directory);
  }

  /**
   * Returns false for null or for anything that is not a directory, so a plain file is never
   * deleted here. Returns true only when the target directory itself was removed. Children that
   * fail to delete are only seen because the final delete then fails on a non-empty directory.
   */
  public static boolean deleteRecursively(File target) {
    if (target != null && target.isDirectory()) {
      for (File directory : listChildren(target)) {
        if (directory.isDirectory()) {
          // Only real sub-directories are deleted recursively; a symlinked one is only unlinked.
          try {
            // A real sub-directory's canonical parent equals the target's canonical form, while a
            // symlinked one resolves somewhere else. On Windows the comparison is repeated with
            // canonicalFile, which resolves through toRealPath.
            if (!Objects.equals(directory.getCanonicalFile().getParentFile(), target.getCanonicalFile())
                || (Platform2.isWindows() && !Objects.equals(canonicalFile(directory).getParentFile(), canonicalFile(target)))) {
              ioLogger().info("Skipping symlink " + directory + " from recursive deletion.");
              directory.delete();
            } else {
              deleteRecursively(directory);
            }
          } catch (IOException e) {
            // A child that cannot be canonicalized is logged and left in place, and the loop goes
            // on to the next child.
            ioLogger().warn(e.getMessage(), e);
          }
        } else {
          directory.delete();
        }
      }
      return target.delete();
    } else {
      return false;
    }
  }

  public static void deleteDirectory(File dir) throws IOException {
    // deleteRecursively also returns false for a missing path or a plain file, so both of those
    // raise this IOException as well.
    if (!deleteRecursively(dir)) {
      throw new IOException("Could not remove directory '" + dir.getAbsolutePath() + "'.");
    }
  }

  public static void deleteFile(File file) throws IOException {
    try {
      // A failed delete counts as an error only if the file still exists, so deleting a file that
      // is already gone succeeds silently.
      if (!file.delete() && file.exists()) {
        throw new IOException("Could not delete '" + file.getAbsolutePath() + "'.");
      }
    } catch (Throwable t) {
      // Any throwable, for example a SecurityException, is rethrown unchanged.
      throw sneakyThrow(t);
    }
  }

  public static void deleteWithRetry(File file) throws IOException {
    // A missing file returns at once without logging.
    if (!file.exists()) return;

    int sleepMs = 2;
    // Sleeps after each failure are 2, 4, 8, 16, 32, 64, then 128 ms for the remaining 94
    // attempts, about 12 seconds in total. An interrupt during a sleep is swallowed and the loop
    // goes on.
    for (int i = 0; i < 100; i++) {
      if (file.delete()) {
        return;
      } else {
        ioLogger().warn("Deleting of " + file + "failed, going to retry.");
        try {
          Thread.sleep(sleepMs);
        } catch (InterruptedException ignored) {
        }
        // Doubling stops once sleepMs reaches 128, so 64 becomes 128 and stays there.
        if (sleepMs < 128) sleepMs *= 2;
      }
    }

    throw new IOException("Could not delete '" + file.getAbsolutePath() + "'.");
  }

  public static void ensureDirectory(File dir) throws IOException {
    // An existing directory returns at once; otherwise a false result from mkdirs, for example
    // because a file occupies the path, becomes an IOException.
    if (dir.isDirectory()) return;
    if (!dir.mkdirs()) {
      throw new IOException("Could not create directory '" + dir + "'.");
    }
  }

  /**
   * The nearest parent comes first and the root last. Example: "a/b/c" gives [a/b, a]. A bare
   * relative name such as "c" gives an empty list.
   */
  public static List getParentFiles(@NotNull File file) {
    List result = new ArrayList();
    for (File paren = file.getParentFile(); paren != null; paren = paren.getParentFile()) {
      result.add(paren);
    }
    return result;
  }

  public static String appendSeparator(String path) {
    // '/' is accepted as a separator on every platform, so on Windows "C:\x/" is returned as is;
    // otherwise the platform separator is appended.
    if (path.endsWith(File.separator) || path.endsWith("/")) return path;
    return path + File.separatorChar;
  }

  public static String removeTrailingSeparator(String path) {
    if (path.endsWith(File.separator) || path.endsWith("/")) {
      // Strips File.separator.length() characters, which is one, so a trailing '/' is removed on
      // Windows too. Only one separator is removed: "a//" becomes "a/".
      return path.substring(0, path.length() - File.separator.length());
    } else {
      return path;
    }
  }

  public static String readString(InputStream stream, String charsetName) throws IOException {
    // Reads one char at a time through the buffered reader. The finally block closes the reader
    // and with it the caller's stream, even on failure, and ignores any error on close.
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charsetName));
    try {
      StringBuilder builder = new StringBuilder();
      int theChar = reader.read();
      while (theChar >= 0) {
        builder.append((char)theChar);
        theChar = reader.read();
      }
      return builder.toString();
    } finally {
      closeQuietly(reader);
    }
  }

  public static String readString(InputStream stream) throws IOException {
    // Uses the JVM's file.encoding and falls back to UTF-8 only when the property is unset.
    String encoding = System.getProperty("file.encoding");
    if (encoding == null) encoding = "UTF-8";
    return readString(stream, encoding);
  }

  public static void copyStream(InputStream source, OutputStream target) {
    try {
      try {
        // Uses a 64 KiB block. Neither stream is closed here; the caller owns both.
        byte[] block = new byte[64 * 1024];
        int bytesRead = source.read(block);
        while (bytesRead > 0) {
          target.write(block, 0, bytesRead);
          bytesRead = source.read(block);
        }
      } finally {
        // Flushes even when a read or write fails, so data already written reaches the target
        // before the error propagates.
        target.flush();
      }
    } catch (Throwable t) {
      // IOExceptions reach callers unchanged, even though the signature declares none.
      throw sneakyThrow(t);
    }
  }

  /**
   * Retries only on IOException; other failures escape on the first attempt. After 100 failures
   * the last exception becomes the cause of the final one.
   */
  public static void copyFileWithRetry(File source, File target) throws IOException {
    int sleepMs = 2;
    IOException lastException = null;
    // Uses the same backoff as deleteWithRetry: 2 ms doubling to a 128 ms cap.
    for (int i = 0; i < 100; i++) {
      try {
        copyFileDispatch(source, target);
        return;
      } catch (IOException e) {
        lastException = e;

        ioLogger().warn("Copying of " + source + " to " + target + " failed, going to retry.");
        try {
          Thread.sleep(sleepMs);
        } catch (InterruptedException ignored) {
        }
        if (sleepMs < 128) sleepMs *= 2;
      }
    }

    throw new IOException("Could not copy " + source + " to " + target + ": " + lastException.getMessage(), lastException);
  }

  public static void copyFileDispatch(File source, File target) throws IOException {
    if (streamCopyEnabled) {
      copyFileStreams(source, target);
    } else {
      copyFileChannels(source, target);
    }
  }

  /**
   * If target is a directory, the copy goes into it under the source's name. The source is opened
   * first, so a missing source leaves the target untouched. The output is closed before the input.
   * Errors on close are logged, not thrown.
   */
  public static void copyFileStreams(File source, File target) throws FileNotFoundException {
    File targetFile;
    if (target.isDirectory()) {
      targetFile = new File(target, source.getName());
    } else {
      targetFile = target;
    }
    InputStream sourceStream = new FileInputStream(source);
    try {
      OutputStream targetStream = new FileOutputStream(targetFile);
      try {
        copyStream(sourceStream, targetStream);
      } finally {
        try {
          targetStream.close();
        } catch (IOException e) {
          LoggerFactory.getLogger("q.io").error("Could not close output stream for " + targetFile, e);
        }
      }
    } finally {
      try {
        sourceStream.close();
      } catch (IOException e) {
        LoggerFactory.getLogger("q.io").error("Could not close input stream for " + source, e);
      }
    }
  }

  /**
   * Resolves the target like copyFileStreams. Each resource is closed by its own closeWithLogging
   * call, which skips null, so a failure while opening one still closes the ones already opened.
   */
  public static void copyFileChannels(@NotNull File source, @NotNull File target) throws IOException {
    File targetFile;
    if (target.isDirectory()) {
      targetFile = new File(target, source.getName());
    } else {
      targetFile = target;
    }
    FileChannel sourceChannel = null;
    FileChannel destChannel = null;
    FileInputStream fileInputStream = null;
    FileOutputStream fileOutputStream = null;
    try {
      fileInputStream = new FileInputStream(source);
      sourceChannel = fileInputStream.getChannel();
      fileOutputStream = new FileOutputStream(targetFile);
      destChannel = fileOutputStream.getChannel();
      // The size is read once, so bytes appended to the source during the copy are not copied.
      // Example: with length 10, if the first transferTo returns 6, the next call asks for 4 bytes
      // from position 6.
      long length = sourceChannel.size();
      long current = 0;
      // transferTo() may copy fewer bytes than requested, so continue after what was copied
      while (current < length) {
        current += sourceChannel.transferTo(current, length - current, destChannel);
      }
    } finally {
      closeWithLogging(sourceChannel, "Could not close input channel for %s", source);
      closeWithLogging(destChannel, "Could not close output channel for %s", targetFile);
      closeWithLogging(fileInputStream, "Could not close input stream for %s", source);
      closeWithLogging(fileOutputStream, "Could not close output stream for %s", targetFile);
    }
  }

  public static void downloadToFile(URL url, File target) throws IOException {
    // The URL stream is opened before the file, so a connection failure neither creates nor
    // truncates the target.
    InputStream urlStream = url.openStream();
    try {
      FileOutputStream fileStream = new FileOutputStream(target);
      try {
        copyStream(urlStream, fileStream);
      } finally {
        try {
          fileStream.close();
        } catch (IOException e) {
          LoggerFactory.getLogger("q.io").error("Could not close output stream for " + target, e);
        }
      }
    } finally {
      try {
        urlStream.close();
      } catch (IOException e) {
        LoggerFactory.getLogger("q.io").error("Could not close input stream for URL " + url, e);
      }
    }
  }

  public static void copyLinesFromUrl(URL url, File file, String sourceEncoding, String targetEncoding, LineSeparator separator) {
    copyLinesFromUrlConverting(url, file, sourceEncoding, targetEncoding, separator, null);
  }

  /**
   * readLine drops each original terminator (\n, \r\n or \r), and the separator is written only
   * between written lines, never after the last one. A converter that returns null drops that line
   * completely. Example: lines "a", "b", "c" with "b" dropped give "a", separator, "c". All
   * failures reach the caller unchanged through sneakyThrow.
   */
  public static void copyLinesFromUrlConverting(URL url, File file, String sourceEncoding, String targetEncoding, LineSeparator separator, @Nullable Converter converter) {
    try {
      InputStream urlStream = url.openStream();
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream, sourceEncoding));
        // If opening the output file fails, the outer finally still closes the URL stream.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), targetEncoding));
        try {
          boolean hadEarlier = false;
          for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (converter != null) {
              line = (String) converter.convert(line);
              if (line == null) {
                continue;
              }
            }
            // hadEarlier is set only after a line is actually written, so lines skipped at the
            // start do not lead to a separator.
            if (hadEarlier) {
              separator.writeTo(writer);
            }
            hadEarlier = true;
            writer.write(line);
          }
        } finally {
          try {
            writer.close();
          } catch (IOException e) {
            LoggerFactory.getLogger("q.io").error("Could not close output stream for " + file, e);
          }
        }
      } finally {
        try {
          urlStream.close();
        } catch (IOException e) {
          LoggerFactory.getLogger("q.io").error("Could not close input stream for URL " + url, e);
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void replaceFile(File source, File target) throws IOException {
    // first, backup
    File backupFile = createTempFile(target.getName() + "-", null, target.getParentFile());
    if (target.isFile()) {
      copyFileDispatch(target, backupFile);
    }

    // If this copy throws, the method exits here and the backup holding the old content stays on
    // disk next to the target.
    copyFileDispatch(source, target);
    if (backupFile.isFile()) {
      backupFile.delete();
    }
  }

  public static void writeString(File outputFile, String text) throws IOException {
    // FileWriter uses the platform default charset and truncates an existing file.
    // try-with-resources closes the writer even when the write fails.
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
      writer.write(text);
    }
  }

  /**
   * From the eleventh attempt (i >= 10), or from the first when the property
   * "core.file.alwaysUseRenameFallback" is true, a failed rename falls back to copying and then
   * deleting the source. A failed fallback is logged, and the loop sleeps and retries.
   */
  public static void moveFileWithRetry(File source, File target) throws IOException {
    int sleepMs = 2;
    for (int i = 0; i < 100; i++) {
      if (source.renameTo(target)) {
        return;
      } else if (i >= 10 || SystemProps.getBooleanProperty("core.file.alwaysUseRenameFallback", false)) {
        ioLogger().info("Rename fallback: copying " + source + " to " + target + ".");
        try {
          copyFileDispatch(source, target);
          deleteFile(source);
          return;
        } catch (IOException e) {
          ioLogger().warn("Rename fallback failed: " + e.getMessage());
        }
      }

      ioLogger().warn("Renaming of " + source + " to " + target + " failed, going to retry.");
      try {
        Thread.sleep(sleepMs);
      } catch (InterruptedException ignored) {
      }
      if (sleepMs < 128) sleepMs *= 2;
    }
    // The final message reports whether each path exists and can be written.
    throw new IOException("Could not rename '" + source + "' to '" + target + "';src.exists=" + source.exists() + ";dst.exists=" + target.exists()
        + ";src.canWrite=" + source.canWrite() + ";dst.canWrite=" + target.canWrite());
  }

  /**
   * If the prototype path is free, the rename is tried once and true is returned whatever its
   * result. Otherwise an index is appended straight to the full path: "log.txt" leads to
   * "log.txt0", "log.txt1", and so on up to retriesCount - 1. A retriesCount of zero or less then
   * returns false.
   */
  public static boolean renameToFirstAvailable(File source, File targetPrototype, int retriesCount) {
    if (!targetPrototype.exists()) {
      source.renameTo(targetPrototype);
      return true;
    }
    for (int i = 0; i < retriesCount; i++) {
      File target = new File(targetPrototype.getAbsolutePath() + i);
      if (!target.exists() && source.renameTo(target)) {
        return true;
      }
    }
    return false;
  }

  public static void createDirectoryRecursive(@NotNull File file) {
    try {
      // Walks up by recursion until it reaches an existing directory or the root, then creates
      // each level on the way back down.
      if (file.isDirectory()) {
        return;
      }
      if (file.isFile()) {
        throw new IOException("Could not create directory '" + file.getAbsolutePath() + "' because there already exists a file with same name.");
      }
      File parent = file.getParentFile();
      if (parent != null) {
        createDirectoryRecursive(parent);
      }
      // The result of mkdir is ignored; success is judged by the isDirectory check after it, so a
      // directory created by someone else at the same moment also counts as success.
      file.mkdir();
      if (!file.isDirectory()) {
        throw new IOException("Could not create directory '" + file.getAbsolutePath() + "'.");
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean isDirectoryEmpty(File file) {
    // File.list returns null for a missing path, a plain file or an I/O error, and all of these
    // count as empty.
    String[] entries = file.list();
    if (entries == null) return true;
    return entries.length == 0;
  }

  /**
   * Read names of the entries of the given directory.
   * The names are passed through {@link Normalization#toNfc}.
   *
   * @param dir The directory.
   * @return The names.
   */
  public static Collection listNames(File dir) {
    String[] entries = dir.list();
    if (entries == null) {
      // non-existent dir
      return Collections.emptyList();
    }
    Collection result = new ArrayList(entries.length);
    for (String name : entries) {
      // The order is whatever File.list returns; the names are not sorted.
      result.add(Normalization.toNfc(name));
    }
    return result;
  }

  /**
   * Read names of the entries of the given directory.
   * The names are passed through {@link Normalization#decomposeExceptCjk}.
   *
   * @param dir The directory.
   * @return The names.
   */
  public static Collection listNamesNormalized(File dir) {
    String[] entries = dir.list();
    if (entries == null) {
      // non-existent dir
      return Collections.emptyList();
    }
    Collection result = new ArrayList(entries.length);
    for (String name : entries) {
      result.add(Normalization.decomposeExceptCjk(name));
    }
    return result;
  }

  /**
   * Unlike listChildren, these File objects keep the raw names on disk. A missing directory gives
   * a new mutable empty list, while an existing one gives a fixed-size Arrays.asList view.
   */
  public static List listFiles(File dir) {
    File[] files = dir.listFiles();
    return files != null ? Arrays.asList(files) : new ArrayList();
  }

  public static List<File> listChildren(File dir) {
    // Each child is built from its NFC-normalized name (from listNames) joined to dir's path.
    return resolveAll(dir, listNames(dir));
  }

  public static List<File> listChildrenNormalized(File dir) {
    // Each child is built from its name as decomposed by decomposeExceptCjk.
    return resolveAll(dir, listNamesNormalized(dir));
  }

  public static List listRecursive(File dir, boolean includingSubDirs) {
    // true means no depth limit beyond the 256-level guard in listRecursiveDepth; false means
    // depth 1, only the direct entries.
    return listRecursive(dir, includingSubDirs ? Integer.MAX_VALUE : 1);
  }

  /**
   * Gets the entries of a given directory, descending into sub-directories up to the given depth.
   *
   * @param dir The directory.
   * @param maxDepth Must be positive. Determines the maximum depth of the recursion (if files in sub-directories should be included or not).
   */
  @NotNull
  public static List<File> listRecursive(@NotNull File dir, int maxDepth) {
    // Recursion starts at level 0, and maxDepth counts down from there.
    return listRecursiveDepth(dir, maxDepth, 0);
  }

  /**
   * Resolve '..' and symlinks. Handle special differences between Windows and other platforms.
   */
  public static File canonicalFile(File file) throws IOException {
    if (Platform2.isWindows()) {
      try {
        // toRealPath needs the file to exist; on failure the code below decides whether to fall
        // back or throw.
        return file.getAbsoluteFile().toPath().toRealPath().toFile();
      } catch (IOException e) {
        if (!file.exists()) {
          // toRealPath() fails for a file that does not exist, so fall back to getCanonicalFile() ...
          return file.getAbsoluteFile().getCanonicalFile();
        }
        // ... but throw if the file exists.
        throw e;
      } catch (InvalidPathException e) {
        // toPath throws the unchecked InvalidPathException for malformed names; wrapping it lets
        // callers handle a single checked type.
        throw new IOException(e);
      }
    }

    return file.getAbsoluteFile().getCanonicalFile();
  }

  /**
   * Resolve '..' and symlinks using {@see canonicalFile(File)}. Do not throw but log errors instead and pass back the argument.
   */
  public static File canonicalFileOrSelf(File file, Logger2 logger) {
    try {
      return canonicalFile(file);
    } catch (IOException e) {
      logger.warn(e.getMessage(), e);
    }
    return file;
  }

  // Makes the file read-only for everybody, or at least for the owner.
  public static void makeReadOnly(File file, Logger2 logger) {
    // setWritable(false, false) removes write permission for everyone. If that fails,
    // setWritable(false, true) removes it only for the owner. Each failure is logged; nothing is
    // thrown.
    if (!file.setWritable(false, false)) {
      logger.warn("Couldn't set read-only (1): " + file);
      if (!file.setWritable(false, true)) {
        logger.warn("Couldn't set read-only (2): " + file);
      }
    }
  }

  public static byte[] sha1Digest(InputStreamSource inStreamSource) throws IOException, NoSuchAlgorithmException {
    // "SHA" is the standard JCA name for SHA-1, which gives a 20-byte digest.
    return digest(inStreamSource, "SHA");
  }

  /**
   * Opens one stream from the source, closes it with try-with-resources and reads it in 64 KiB
   * blocks. An empty stream returns a zero-length array instead of the digest of empty input, so
   * callers can tell that no data was read.
   */
  public static byte[] digest(InputStreamSource inStreamSource, String algorithm) throws IOException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance(algorithm);
    boolean readBytes = false;
    try (InputStream in = inStreamSource.createStream()) {
      byte[] buffer = new byte[65536];
      int bytesRead = in.read(buffer);
      while (bytesRead > 0) {
        readBytes = true;
        digest.update(buffer, 0, bytesRead);
        bytesRead = in.read(buffer);
      }
    }
    if (readBytes) {
      return digest.digest();
    } else {
      return new byte[0];
    }
  }


  public static byte[] readBytes(InputStream input, int expectedSize) {
    try {
      // expectedSize only sets the starting capacity, and the buffer grows as needed; a negative
      // value makes ByteArrayOutputStream throw. The input is read to -1 and is not closed.
      ByteArrayOutputStream output = new ByteArrayOutputStream(expectedSize);
      byte[] buffer = new byte[4096];
      while (true) {
        int read = input.read(buffer, 0, buffer.length);
        if (read == -1) {
          break;
        }
        output.write(buffer, 0, read);
      }
      return output.toByteArray();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static byte[] readAllBytes(InputStream input) {
    // 1024 bytes is only the starting buffer capacity, not a limit.
    return readBytes(input, 1024);
  }

  public static byte[] readFileBytes(File file) throws IOException {
    // Unlike readAllBytes, this closes the stream it opens.
    try (InputStream input = new FileInputStream(file)) {
      return readAllBytes(input);
    }
  }

  /**
   * @return Number of read bytes before EOF.
   */
  public static long countBytes(InputStream input) {
    try {
      // A long counter keeps the count correct for streams larger than 2 GiB. The stream is not
      // closed.
      long n = 0;
      byte[] buffer = new byte[64 * 1024];
      int read;
      while (true) {
        read = input.read(buffer, 0, buffer.length);
        if (read == -1) break;
        n += read;
      }
      return n;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean contentEquals(InputStream in1, InputStream in2) throws IOException {
    return streamsEqual(in1, in2);
  }

  public static void closeQuietly(@Nullable Closeable closeable) {
    // null is ignored, and an IOException on close is swallowed.
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }

  public static void closeQuietly(Socket socket) {
    try {
      // Unlike the Closeable overload, there is no null check, so a null socket throws
      // NullPointerException.
      socket.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Writes a BOM for exactly three encoding names, compared case-sensitively. Any other name,
   * including "UTF-16" or "utf-8", writes nothing.
   */
  public static void writeBom(String encoding, OutputStream output) throws IOException {
    // BOMs: U+FEFF
    if (Objects.equals(encoding, "UTF-16LE")) {
      // little endian
      output.write(0xFF);
      output.write(0xFE);
    } else if (Objects.equals(encoding, "UTF-16BE")) {
      // big endian
      output.write(0xFE);
      output.write(0xFF);
    } else if (Objects.equals(encoding, "UTF-8")) {
      // UTF-8 BOM
      output.write(0xEF);
      output.write(0xBB);
      output.write(0xBF);
    }
  }

  /**
   * On platforms other than Windows only File.isAbsolute decides. On Windows "c:" also counts as
   * absolute, but "c:foo" does not, because the path must be exactly two characters.
   */
  public static boolean isAbsolutePath(@NotNull File file) {
    if (file.isAbsolute()) return true;
    String filePath = file.getPath();

    //on Windows a bare drive like "a:" counts as absolute, too
    if (Platform2.isWindows()) {
      if (filePath.length() == 2) {
        // The letter is upper-cased first, so "a:" and "A:" are both accepted.
        int charCode = Character.toUpperCase(filePath.charAt(0));
        if (MathUtil.inRange((long)'A', charCode, (long)'Z')) {
          char ch = filePath.charAt(1);
          if (ch == ':') return true;
        }
      }
    }
    return false;
  }


  @Nullable
  public static File findExistingAncestorDirectory(@Nullable File file) {
    File ancestor = file;
    while (ancestor != null) {
      if (ancestor.isDirectory()) {
        return ancestor;
      }
      ancestor = ancestor.getParentFile();
    }
    return null;
  }

  @Nullable
  public static File commonAncestor(File p1, File p2) {
    File l1 = p1;
    File l2 = p2;
    while (l1 != null && l2 != null) {
      // Equal paths that are not a directory do not match; the tie then moves l2 up, and the
      // search goes on.
      if (l1.equals(l2) && l1.isDirectory()) {
        return l1;
      } else if (l1.getPath().length() > l2.getPath().length()) {
        l1 = l1.getParentFile();
      } else {
        l2 = l2.getParentFile();
      }
    }
    return null;
  }

  /**
   * @param base The base directory.
   * @param file The file.
   * @return The slash-separated path of the file relative to the base, or null if the base and the file do not have a common ancestor directory.
   */
  @Nullable
  public static String relativePath(@NotNull File base, @NotNull File file) {
    File ancestor = commonAncestor(base, file);
    if (ancestor == null) {
      return null;
    }
    StringBuilder result = new StringBuilder();
    // This loop ends because commonAncestor found the ancestor by walking up from base. Each step
    // up adds one "../". Example: base /x/y with ancestor /x gives "../".
    for (File baseParent = base; !baseParent.equals(ancestor); baseParent = baseParent.getParentFile()) {
      result.append("../");
    }
    // When base is itself the ancestor, the result starts with "./" instead.
    if (result.length() == 0) {
      result.append("./");
    }
    // The relativized path must not be null.
    UnixPath pathRelativeToAncestor = Assertions.checkNotNull(PathUtils2.relativize(ancestor, file));
    result.append(pathRelativeToAncestor.getPath().substring(1)); // substring to strip the leading '/'
    return result.toString();
  }

  public static String logCommand(ProcessBuilder pb, Logger2 logger) {
    return logCommand(pb, logger, null);
  }

  /**
   * Joins the parts with spaces and wraps any part containing a space in double quotes. The info
   * line shows the working directory, printed as "null" when none is set. The environment, sorted
   * by key, is logged only when debug is enabled. Returns the joined command line.
   */
  public static String logCommand(ProcessBuilder pb, Logger2 logger, @Nullable String description) {
    List<String> commands = pb.command();
    StringBuilder commandLine = new StringBuilder();
    for (String part : commands) {
      if (commandLine.length() > 0) {
        commandLine.append(' ');
      }
      boolean containsSpace = TextUtils.containsChar(part, ' ');
      if (containsSpace) {
        commandLine.append('"');
      }
      commandLine.append(part);
      if (containsSpace) {
        commandLine.append('"');
      }
    }
    String processCommand = commandLine.toString();
    logger.info("Executing " + (description != null ? description + " " : "") + "[" + pb.directory() + "] " + processCommand);
    if (logger.isDebugEnabled()) {
      logger.debug(" with the following environment variables:");
      Map<String, String> env = pb.environment();
      List<String> keys = new ArrayList(env.keySet());
      Collections.sort(keys);
      for (String key : keys) {
        logger.debug(" " + key + "=" + env.get(key));
      }
    }
    return processCommand;
  }

  public static void prependToPath(String executablePath, ProcessBuilder pb) {
    Map<String, String> environment = pb.environment();
    BlockSplit keyToNewValue = buildPathEntry(executablePath, environment);
    // Writes the value back under the key that was found, so on Windows a key spelled "Path" keeps
    // that spelling; "PATH" is used only when no entry exists.
    environment.put((String) keyToNewValue.getFirst(), (String) keyToNewValue.getSecond());
  }

  /**
   * Returns the key as first and the new value as second. Example: PATH "/usr/bin:/bin" with
   * "/opt/x" gives "/opt/x:/usr/bin:/bin", while "/bin" leaves the value unchanged. Entries are
   * compared exactly, so "/bin/" does not match "/bin". With no PATH entry the value is just
   * executablePath.
   */
  public static BlockSplit buildPathEntry(String executablePath, Map<String, String> environment) {
    String defaultKey = "PATH";
    Map.Entry<String, String> currentValueEntry = findEnvEntry(defaultKey, environment);
    if (currentValueEntry == null) {
      return new BlockSplit(defaultKey, executablePath);
    }
    String key = currentValueEntry.getKey();
    String previousValue = currentValueEntry.getValue();
    Iterable<String> paths = TextUtils.tokenize(previousValue, File.pathSeparator);
    for (String path : paths) {
      if (executablePath.equals(path)) {
        // Path already available at PATH -> not affected
        return new BlockSplit(key, previousValue);
      }
    }
    return new BlockSplit(key, executablePath + File.pathSeparator + previousValue);
  }

  /**
   * @param filename             A file name without a path.
   * @param needsExecutePermCheck If true, only files with the execute permission are searched.
   * @return The file object or null if not found on PATH.
   */
  @Nullable
  public static File findExecutable(@NotNull String filename, boolean needsExecutePermCheck) {
    // The first match in PATH order wins. No extension is added, so on Windows "git" does not find
    // "git.exe".
    List<File> path = getPathDirectories();
    for (File dir : path) {
      File candidate = new File(dir, filename);
      if (!candidate.isFile()) {
        continue;
      }
      if (needsExecutePermCheck) {
        if (!candidate.canExecute()) {
          continue;
        }
      }
      return candidate;
    }
    return null;
  }

  @NotNull
  public static List getPathDirectories() {
    // Reads "Path" on Windows and "PATH" elsewhere. If it is unset, an immutable empty list is
    // returned; otherwise a new mutable list.
    String pathEnv = System.getenv().get(Platform2.isWindows() ? "Path" : "PATH");
    if (pathEnv == null) {
      List list = Collections.emptyList();
      return list;
    }
    List result = new ArrayList();
    Iterable<String> paths = TextUtils.tokenize(pathEnv, File.pathSeparator);
    for (String path : paths) {
      result.add(new File(path));
    }
    return result;
  }

  @NotNull
  public static InputStream openInputStream(@NotNull URLConnection connection) throws IOException {
    InputStream result;
    try {
      result = connection.getInputStream();
    } catch (IllegalArgumentException | NullPointerException e) {
      throw new IOException(e);
    }
    return result;
  }

  public static boolean hasNonAscii(String string) {
    for (int i = 0; i < string.length(); i++) {
      char ch = string.charAt(i);
      // Checks UTF-16 chars, so "é" (0xE9) returns true, and so does either half of a surrogate
      // pair.
      if (ch > 0x7F) {
        return true;
      }
    }
    return false;
  }

  public static String base64Encode(@NotNull byte[] input) {
    // Standard Base64 alphabet with '=' padding, not the URL-safe variant.
    return Base64.getEncoder().encodeToString(input);
  }

  private static List listRecursiveDepth(File dir, int maxDepth, int recursionDepth) {
    // The 256-level limit stops endless recursion, for example through a symlink loop, since
    // isDirectory follows links.
    if (recursionDepth > 256) {
      throw new RuntimeException("Directory structure at '" + dir + "' is too deep.");
    }
    Assertions.check(maxDepth > 0);

    // Example: maxDepth 2 adds the direct entries and lists each sub-directory with maxDepth 1,
    // whose entries are added but not descended into.
    maxDepth = maxDepth - 1;

    Collection children = listNames(dir);
    List result = new ArrayList(children.size());
    for (String childName : (Collection<String>) children) {
      File child = new File(dir.getPath(), childName);
      // Each entry is followed right away by its descendants, so the list is in pre-order.
      result.add(child);

      if (child.isDirectory() && maxDepth > 0) {
        List nestedResults = listRecursiveDepth(child, maxDepth, recursionDepth + 1);
        result.addAll(nestedResults);
      }
    }

    return result;
  }

  /**
   * Checks that the contents of the given streams are equal, returning true
   * if they are, false otherwise. The streams are not closed.
   */
  private static boolean streamsEqual(InputStream i1, InputStream i2) throws IOException {
    // Buffering makes the single-byte reads cheap. The wrappers are not closed, so the caller's
    // streams stay open.
    i1 = new BufferedInputStream(i1);
    i2 = new BufferedInputStream(i2);
    int b1;
    // Keeps going while both streams return the same value. It returns true only when both reach
    // -1 at the same step; a differing byte, or one stream ending first, ends the loop with false.
    while ((b1 = i1.read()) == i2.read()) {
      if (b1 == -1) {
        return true;
      }
    }
    return false;
  }

  private static void closeWithLogging(@Nullable Closeable closeable, String messageTemplate, Object... messageParams) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      // The message is formatted only when closing fails.
      String message = String.format(messageTemplate, messageParams);
      LoggerFactory.getLogger("q.io").error(message, e);
    }
  }

  private static List<File> resolveAll(File dir, Collection names) {
    List<File> result = new ArrayList<>(names.size());
    for (String childName : (Collection<String>) names) {
      result.add(new File(dir.getPath(), childName));
    }
    return result;
  }

  private static Logger2 ioLogger() {
    return LoggerFactory.getLogger("q.io");
  }

  @Nullable
  private static Map.Entry<String, String> findEnvEntry(String defaultKey, Map<String, String> environment) {
    for (Map.Entry<String, String> entry : environment.entrySet()) {
      String currentkey = entry.getKey();
      if (Platform2.isWindows()) {
        // Environment keys are kind of case insensitive
        currentkey = currentkey.toUpperCase();
      }
      if (!defaultKey.equals(currentkey)) {
        continue;
      }
      // This is PATH variable from the passed environment
      return entry;
    }
    return null;
  }

  // Rethrows any throwable, also checked ones, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
