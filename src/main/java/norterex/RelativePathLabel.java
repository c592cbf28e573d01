package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table column that shows each item's relative directory, truncated in the middle so both ends of
 * long paths stay visible.
 */
class RelativePathLabel extends LabelColumn {

  /** Owner. */ final RepositoryTreeSupport owner;


  /**
   * Creates a new instance of RelativePathLabel.
   *
   * @param _owner the owner
   * @param _name  the name
   */
  RelativePathLabel(RepositoryTreeSupport _owner, String _name) {
    // Forward
    super(_name);

    // Prepare
    owner = _owner;
    setTooltipSource(TextTruncator.middle);
  } // RelativePathLabel(RepositoryTreeSupport, String)




  // Protected methods


  /**
   * Returns the label.
   *
   * @param _parent  the node
   *
   * @return the label
   */
  @Nullable
  protected String getLabel(@NotNull DatedProjectNode _parent) {

    // That's it
    return owner.getRelativePath(_parent);
  } // getLabel(DatedProjectNode)



  // Protected methods
  /** {@inheritDoc} */
  @Override
  @Nullable
  protected String computeLabel(@NotNull Object _node) {

    // Forward
    return getLabel((DatedProjectNode)_node);
  } // computeLabel(Object)

} // RelativePathLabel
