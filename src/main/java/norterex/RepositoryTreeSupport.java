package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a tree its child lister and file collector, and caches the relative-path labels that the
 * most recent collection produced.
 */
public abstract class RepositoryTreeSupport {
  /** Default builder. */ private final StatusCollector builder;
  /** Last relative names. */ private final Map relativeLabels = new HashMap();

  /** Tree source. */ protected final ViewOptions repository;
  
	/**
	 * Restricts which nodes are accepted.
	 * 
	 * @param _node the node to test
	 * 
	 * @return true if it is accepted, otherwise false
	 */
	protected abstract boolean acceptNode(@NotNull ManagedRepository	_node);


  /**
   * Creates a new instance of RepositoryTreeSupport.
   *
   * @param _repository  the view options
   * @param _builder     status builder
   */
  protected RepositoryTreeSupport(ViewOptions _repository, StatusCollector _builder) {
    // Prepare
    super();
    repository  = _repository;
    builder     = _builder;
  } // RepositoryTreeSupport(ViewOptions, StatusCollector)




  // Package methods


  /**
   * Returns whether the view options are recursive.
   *
   * @return true if recursive
   */
  boolean isLocal() {
    // Passed to the status collector as its recursive flag on every collection.
    return repository.isRecursive();
  } // isLocal()



  // External methods


  /**
   * Creates a file collector.
   *
   * @return the new collector
   */
  public FileCollector createFileCollector() {

    // Forward
    return (_node, _files, _treed) -> {

      // Forget
      relativeLabels.clear();
          
      // null
      if (_node == null) {

        // That's it
        return null;
      } // if
        
      // Forward
      return builder.collect(new TreeNodeAdapter((RepositoryTreeNode)_node), _files, _treed, isLocal(), relativeLabels);
    }; // new FileCollector()
  } // createFileCollector()


  /**
   * Creates a tree model.
   *
   * @return the new model
   */
  public ChildLister createTreeModel() {
    return new NodeFilterAdapter(this);
  } // createTreeModel()


  /**
   * Writes the directory.
   *
   * @param _parent  the node
   * @param _attrs   text attributes for writing
   */
  public void writeDirectory(@NotNull DatedProjectNode _parent, @NotNull TextAttributes _attrs) {

    // Forward
    String relative = getRelativePath(_parent);
    // An empty relative path writes nothing, so items at the root get no prefix. For example,
    // "src" is written as "src/".
    if (relative.length() > 0) {
      _attrs.appendColored(relative + "/", Themes.info);
    } // if
    
  } // writeDirectory(DatedProjectNode, TextAttributes)


  /**
   * Returns the relative path.
   *
   * @param _parent  the node
   *
   * @return the path
   */
  public String getRelativePath(@NotNull DatedProjectNode _parent) {

    // Get it
    Map paths = (Map)relativeLabels.get(_parent.getNodeContext().getRef());

    // No relative
    if (paths == null) {

      // Use the parent path
      return _parent.getModelPath().getParent().toRelativeString();
    } // if

    // Return it
    return (String)paths.get(_parent.getModelPath().getName());
  } // getRelativePath(DatedProjectNode)


  /**
   * Returns a new label provider.
   *
   * @return the new one
   */
  public TableModel createLabelProvider() {

    // Column for the relative directory
    return new RelativePathLabel(this, "Relative Directory");
  } // createLabelProvider()



  // Properties
  /**
   * Returns the view options of this RepositoryTreeSupport.
   *
   * @return the view options
   */
  @NotNull
  public ViewOptions getRepository() {
    return repository;
  } // getRepository()

} // RepositoryTreeSupport
