/*
 * Reports nodes added to or removed from a FileModel; ProjectModelController reports through
 * onItemsAdded.
 */
package norterex;

import java.util.Collection;

public interface FileModelListener
{
  void onItemsAdded( FileModel treeModel, Collection nodes );
  void onItemsRemoved( FileModel treeModel, Collection nodes );
}
