package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Tree model that connects node callbacks back to the owning table. Its peers are FileModel
 * instances.
 */
class RepositoryTreeModel extends RepositoryTreeView {

  /** Owner. */ final RepositoryTreeTable owner;


  /**
   * Creates a new instance of RepositoryTreeModel.
   *
   * @param _owner        the owner
   * @param _renderer     the node painter
   * @param _selector     the child lister
   * @param _provider     the client context
   * @param _marker       the file handler
   * @param _status       the file status source
   * @param _showHidden   show hidden files
   * @param _kind         the view kind
   */
  RepositoryTreeModel(RepositoryTreeTable         _owner,
               RepositoryNodePainter     _renderer,
               ChildLister  _selector,
               ClientContext              _provider,
               FileHandler                   _marker,
               FileStatusSource         _status,
               boolean                        _showHidden,
               ViewTarget                  _kind) {
    // Forward
    super(_renderer, _selector, _provider, _marker, _status, _showHidden, _kind);

    // Content
    owner = _owner;
  } // RepositoryTreeModel(RepositoryTreeTable, RepositoryNodePainter, ChildLister, ClientContext, FileHandler, FileStatusSource, boolean, ViewTarget)




  // Protected callbacks


  // Specified by: RepositoryTreeView
  /** {@inheritDoc} */
  @Override
  protected void setRootNode(@Nullable RepositoryTreeNode _peer) {

    // Forward
    owner.setSelectedNode(_peer);
  } // nodeSelected(RepositoryTreeNode)




  // Protected methods


  /**
   * Registers the owner's listener on the file model.
   *
   * @param _dir  the file model
   */
  protected void selectItem(FileModel _dir) {

    // That's it
    _dir.addListener(owner.contextMenu);
  } // selectItem(FileModel)


  /**
   * Removes the owner's listener from the file model.
   *
   * @param _dir  the file model
   */
  protected void deselectItem(FileModel _dir) {

    // That's it
    _dir.removeListener(owner.contextMenu);
  } // deselectItem(FileModel)


  /**
   * Returns the children of the file model.
   *
   * @param _dir  the file model
   *
   * @return the children
   */
  protected Collection getChildren(FileModel _dir) {

    // That's it
    return _dir.getTrackedNodes();
  } // getChildren(FileModel)


  /**
   * Returns whether the file model's root is no directory.
   *
   * @param _dir  the file model
   *
   * @return true for a leaf
   */
  protected boolean isLeafNode(FileModel _dir) {

    // That's it
    return !_dir.getRootDir().isDirectory();
  } // isLeafNode(FileModel)




  // Specified by: RepositoryTreeView
  /** {@inheritDoc} */
  @Override
  protected boolean isMissing(Object _peer) {

    // Forward
    return isLeafNode((FileModel)_peer);
  } // isLeaf(Object)


  /** {@inheritDoc} */
  @Override
  protected Collection getChildObjects(Object _peer) {

    // Forward
    return getChildren((FileModel)_peer);
  } // getChildrenOf(Object)


  /** {@inheritDoc} */
  @Override
  protected void onNodeClosed(Object _peer) {

    // Forward
    deselectItem((FileModel)_peer);
  } // deselectObject(Object)


  /** {@inheritDoc} */
  @Override
  protected void onNodeOpened(Object _peer) {

    // Forward
    selectItem((FileModel)_peer);
  } // selectObject(Object)

} // RepositoryTreeModel
