/*
 * Kinds of file a manifest entry can describe, as reported by ControlEntry.
 */
package norterex;

public enum FileType {
    FILE, EXECUTABLE, ARCHIVE, ARCHIVE_FILE, ARCHIVE_LINK, ARCHIVE_EXECUTABLE;
}
