package norterex;

/**
 * Filter factory that matches table items by the path of their DatedProjectNode.
 */
final class TreeNodeFilter
  extends GlobFilterFactory {

  /**
   * Creates a tree table filter factory.
   *
   * @param _rules  the filter context
   * @param _exp    the flag passed to the factory
   */
  public TreeNodeFilter(ContentProvider _rules, boolean _exp) {
    // Forward
    super(_rules, _exp);
  } // TreeNodeFilter(ContentProvider, boolean)


  /**
   * Returns the path of the node.
   *
   * @param _orig  the node
   *
   * @return the path
   */
  protected UnixPath getNode(DatedProjectNode _orig) {
  
    // That's it
    return _orig.getModelPath();
  } // getNode(DatedProjectNode)


  // Protected methods
  /** {@inheritDoc} */
  @Override
  protected UnixPath toPath(Object _orig) {

    // Forward
    return getNode((DatedProjectNode)_orig);
  } // entryOf(Object)

} // TreeNodeFilter
