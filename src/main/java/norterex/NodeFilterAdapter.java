package norterex;

/**
 * Child lister that accepts or rejects nodes by asking the owning support's acceptNode.
 */
class NodeFilterAdapter extends NodeFilterSorter {

  /** Owner. */ final RepositoryTreeSupport owner;


  /**
   * Creates a new instance of NodeFilterAdapter.
   *
   * @param _owner the owner
   */
  NodeFilterAdapter(RepositoryTreeSupport _owner) {
    // Forward
    super();

    // Prepare
    owner = _owner;
  } // NodeFilterAdapter(RepositoryTreeSupport)




  // Protected methods


  /**
   * Returns whether the owner accepts the node.
   *
   * @param _node  the node
   *
   * @return true if accepted
   */
  protected boolean acceptNode(ManagedRepository _node) {

    // Forward
    return owner.acceptNode(_node);
  } // acceptNode(ManagedRepository)




  // Protected methods
  /** {@inheritDoc} */
  @Override
  protected boolean accepts(Object _node) {

    // Forward
    return acceptNode((ManagedRepository)_node);
  } // accepts(Object)

} // NodeFilterAdapter
