/*
 * Minimal StatusTreeNode that exposes a fixed list as its child objects and nothing else. It has
 * no key, node object, label or child nodes, and its name is the root path.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ListBackedSelection implements StatusTreeNode {
  private final List items;

  public ListBackedSelection(List items) {
    this.items = items;
  }

  @Nullable
  @Override
  public RepositoryRoot getFileKey() {
    return null;
  }

  @Nullable
  @Override
  public Object getNodeObject() {
    return null;
  }

  @NotNull
  @Override
  public List getChildObjects() {
    // A new ArrayList is returned on each call, so callers can change the result without touching
    // the list held here.
    return new ArrayList(this.items);
  }

  @NotNull
  @Override
  public UnixPath getNodeName() {
    return UnixPath.ROOT;
  }

  @NotNull
  @Override
  public List getChildren() {
    return Collections.emptyList();
  }

  @Nullable
  @Override
  public Repository getLabel() {
    return null;
  }
}
