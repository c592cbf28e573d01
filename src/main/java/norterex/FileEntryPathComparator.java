/*
 * Orders FileEntry objects by the string form of their path, which becomes the key for the
 * inherited comparison.
 */
package norterex;

final class FileEntryPathComparator extends NaturalKeyComparator {

  protected String getPathLabel(FileEntry entry) {
    return entry.getPath().toString();
  }

  @Override
  protected String keyOf(Object element) {
    return getPathLabel((FileEntry) element);
  }
}
