package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents a RepositoryTreeNode as a StatusTreeNode, wrapping its children on each call.
 */
class TreeNodeAdapter implements StatusTreeNode{

  /** Node. */ private final RepositoryTreeNode node;


  public TreeNodeAdapter(RepositoryTreeNode node) {
    this.node = node;
  } // TreeNodeAdapter(RepositoryTreeNode)




  // Specified by: StatusTreeNode
  /** {@inheritDoc} */
  @Nullable
  @Override
  public RepositoryRoot getFileKey() {

    // Get it
    ManagedRepository repository = (ManagedRepository)node.getRepository();

    // Forward
    RepositoryRoot key = (repository != null ? repository.getNodeContext().getTarget() : null);

    // That's it
    return key;
  } // getFileKey()


  /** {@inheritDoc} */
  @Nullable
  @Override
  public ManagedRepository getNodeObject() {
    // That's it
    return (ManagedRepository)node.getRepository();
  } // getNodeObject()


  /** {@inheritDoc} */
  @NotNull
  @Override
  public List getChildObjects() {
  
    // That's it
    return node.getItems();
  } // getChildObjects()


  /** {@inheritDoc} */
  @NotNull
  @Override
  public UnixPath getNodeName() {
    // That's it
    return Assertions.checkNotNull(node.getFileRoot());
  } // getNodeName()


  /** {@inheritDoc} */
  @NotNull
  @Override
  public List getChildren() {
  
    // Alloc
    List children = new ArrayList();
  
    // Copy with decorator
    for (Iterator J = node.getChildren().iterator(); J.hasNext();) {
  
      // Get it
      RepositoryTreeNode child = (RepositoryTreeNode)J.next();
  
      // Adapt it
      StatusTreeNode decorated = new TreeNodeAdapter(child);
  
      // Add it
      children.add(decorated);
    } // for
  
    // That's it
    return children;
  } // getChildren()


  /** {@inheritDoc} */
  @Nullable
  @Override
  public Repository getLabel() {

    // Forward
    return node.asRepository();
  } // getLabel()

} // TreeNodeAdapter
