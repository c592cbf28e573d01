/*
 * Holds a project folder tree and the last recently used project, and reloads both from a
 * ValueReader. The tree is built lazily and always ends up with a sorted projects node.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractProjectTreeSettings implements Persistable
{
  private ProjectFolder tree;
  private FileSource lastRecentlyUsedProject;

  protected AbstractProjectTreeSettings()
  {
  }

  public @NotNull ProjectFolder getTree()
  {
    // The first access creates the root and adds the sorted projects node, so callers never get
    // null.
    if( tree == null )
    {
      tree = ProjectFolder.createRootNode();
      initTree();
    }

    return tree;
  }

  public @Nullable FileSource getLastRecentlyUsedProject()
  {
    return lastRecentlyUsedProject;
  }

  public List getProjects()
  {
    List result = new ArrayList();

    // Builds a new list on each call, so changing it does not change the tree.
    for( FileSource node : (Iterable<FileSource>)getTree().getProjects() )
    {
      result.add( node );
    }

    return result;
  }

  // Ensures the tree contains the sorted projects node.
  private void initTree()
  {
    // Adds the node at the end only when findFirstProject finds nothing, so repeated calls add no
    // second node.
    if( tree.findFirstProject() == null )
    {
      tree.insertNode(
        SortedProjectsNode.newSortedNode(),
        tree.getNodes().size() );
    }
  }

  @Override
  public void writeTo( @NotNull ValueWriter writer ) throws DataException
  {
  }

  @Override
  public void readFrom( @NotNull ValueReader reader ) throws DataException
  {
    // Passing getTree() as the default makes a missing key fall back to the existing tree or a
    // freshly built one.
    tree = (ProjectFolder)reader.getPersistable( "tree", getTree() );

    lastRecentlyUsedProject = (FileSource)reader.getNullablePersistable( "lastRecentlyUsedProject", lastRecentlyUsedProject );

    // Runs again because a tree read from storage may lack the sorted projects node.
    initTree();
  }
}
