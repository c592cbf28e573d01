/*
 * A FileEntry2 bound to a repository node and a path, adding nothing of its own.
 */
package norterex;

public final class ChangesNode extends FileEntry2 {

  public ChangesNode(HgRepositoryNode owner, UnixPath node) {
    super(owner, node);
  }
}
