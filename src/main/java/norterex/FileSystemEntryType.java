/*
 * Entry kinds from FileAttributeUtils.getFileType; NONE marks a missing entry and UNKNOWN one it
 * cannot classify.
 */
package norterex;

public enum FileSystemEntryType
{
	DIR,
	FILE,
	SYMLINK,
	NONE,
	UNKNOWN,
}
