/*
 * Turns a sequence of raw UTF-8 path bytes into UnixPath keys, reusing the directory key when a
 * path shares the previous directory, so it is not decoded again. Each update builds two parallel
 * keys: one from the names as decoded and one where names pass through LowerCaseCache when quoted
 * is set. Callers call update for each path and then read the getters, which reflect only the most
 * recent update.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Builds path keys incrementally, reusing the directory part of the previously seen path where possible.
 */
public class PathBuilder {

  private final char separator;
  private final boolean quoted;

  /**
   * Directory bytes behind dirKey; compared with each new path to decide whether dirKey can be
   * reused.
   */
  private byte[] previousRaw = new byte[0];
  /**
   * Whole bytes of the last path, so a path whose directory equals that previous path can take the
   * previous key as its directory.
   */
  private byte[] previousBytes = new byte[0];
  private UnixPath dirKey = UnixPath.ROOT;
  private UnixPath key = UnixPath.ROOT;
  private String fileName;
  private UnixPath prevDirKey = UnixPath.ROOT;
  private UnixPath prevKey = UnixPath.ROOT;
  private String displayName;

  public PathBuilder(char separator, boolean quoted) {
    this.separator = separator;
    this.quoted = quoted;
  }

  /**
   * Expects a relative path with no leading slash; an empty array resets both keys to ROOT, clears
   * both directory keys and empties the names.
   */
  public void update(byte[] raw) {
    if (raw.length == 0) {
      previousBytes = raw;
      key = UnixPath.ROOT;
      prevKey = UnixPath.ROOT;
      dirKey = null;
      prevDirKey = null;
      fileName = "";
      displayName = "";
      return;
    }
    Checks.check(raw[0] != '/');
    // find the last separator
    int index = raw.length - 1;
    // Scans back to the last '/' or custom separator; for a/b/c index ends at 3. With no separator
    // index stays 0, the directory part is empty and the whole array becomes the file name.
    while (index > 0 && raw[index] != '/' && raw[index] != separator) {
      index--;
    }
    boolean sameRawDir = false;
    boolean sameBytesDir = false;
    // Example: after a/b/c, previousRaw is a/b, so a/b/d has index 3 and matching bytes and keeps
    // dirKey. After the path a/b, a path a/b/x matches previousBytes instead and the previous keys
    // become its directory keys.
    if (dirKey != null && index == previousRaw.length) {
      sameRawDir = true;
      for (int i = 0; i < index; i++) {
        if (raw[i] != previousRaw[i]) {
          sameRawDir = false;
          break;
        }
      }
    }
    else if (index == previousBytes.length) {
      sameBytesDir = true;
      for (int i = 0; i < index; i++) {
        if (raw[i] != previousBytes[i]) {
          sameBytesDir = false;
          break;
        }
      }
    }
    if (!sameRawDir) {
      if (sameBytesDir) {
        dirKey = key;
        previousRaw = previousBytes;
        prevDirKey = prevKey;
      }
      else {
        previousRaw = Arrays.copyOfRange(raw, 0, index);
        String seen = decodeFrom(previousRaw, 0);
        dirKey = UnixPath.fromString(seen);
        prevDirKey = UnixPath.fromString(unquote(seen));
      }
    }
    // Starts past the separator byte; with no separator the whole array is the name.
    fileName = decodeFrom(raw, index > 0 ? index + 1 : 0);
    displayName = unquote(fileName);
    key = UnixPath.child(dirKey, fileName);
    previousBytes = raw;
    prevKey = UnixPath.child(prevDirKey, displayName);
  }

  public UnixPath getKey() {
    return key;
  }

  public String getFileName() {
    return fileName;
  }

  public UnixPath getDirKey() {
    return dirKey;
  }

  public String getDisplayName() {
    return displayName;
  }

  public UnixPath getPrevDirKey() {
    return prevDirKey;
  }

  public UnixPath getPrevKey() {
    return prevKey;
  }

  @NotNull
  private String decodeFrom(byte[] bytes, int offset) {
    String value = new String(bytes, offset, bytes.length - offset, StandardCharsets.UTF_8);
    return value;
  }

  private String unquote(String value) {
    return quoted ? LowerCaseCache.toLower(value) : value;
  }

}
