/*
 * Walks exactly two trees. For tree 0 it can look up the child at the old path that renameMap
 * gives for the current path, so a renamed entry is paired with its earlier location.
 */
package norterex;

import java.util.Map;

/**
 * TW which detects renames
 */
public class RenameAwareTreeWalk extends TreeMerger {
  private final Map renameMap;

  public RenameAwareTreeWalk(Map renameMap) {
    this.renameMap = renameMap;
  }

  @Override
  public void walk() throws GitException {
    if (getCount() != 2)
      throw new GitException("Rename aware treewalk works for 2 trees only");
    super.walk();
  }

  @Override
  protected Element elementAt(int i, boolean allowRename) {
    if (i == 1)
      return super.elementAt(1, allowRename);

    String path = (String)renameMap.get(currentPath);
    // With no mapping, or with allowRename false, the default element is used.
    return path != null && allowRename ? getTreeAt(0, path) : super.elementAt(0, allowRename);
  }

  private Element getTreeAt(int i, String path) {
    return descendPath(((Element)elements.get(i)).getNullElement(), path);
  }

  private Element descendPath(Element e, String path) {
    // Example: the path "a/b" moves two levels down, first to a and then to b.
    final String[] segments = path.split("/");
    for (int i = 0; i < segments.length; i++) {
      e.setPath(segments[i]);
      final Element next = e.getNext();
      e.setPath((String)null);
      e = next;
    }
    return e;
  }
}
