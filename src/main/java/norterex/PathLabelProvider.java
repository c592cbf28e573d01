package norterex;

final class PathLabelProvider extends KeyComparator2 {

  protected String getPathLabel(FileEntry entry) {
    return entry.getPath().toString();
  }

  @Override
  protected String keyOf(Object element) {
    return getPathLabel((FileEntry) element);
  }
}
