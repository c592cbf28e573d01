/*
 * Builds and maintains a tree of repository groups, repositories and file-path nodes. build walks
 * the groups of a ClientContext under its read lock, adding each group's repositories first and
 * then its child groups. A node is one of three kinds. The root has no resource, file root or
 * separator. A resource node is a group or a repository, with separator ".". A file node keeps its
 * name in the separator field. Children stay sorted by resource or by name, so insertChild and
 * findChild can binary-search them. Parent links follow each list change made through insertChild,
 * addChildren, detach and reset.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryTreeNode
{
	static final Converter nameConverter = new NodeNameConverter();
	private static final Comparator nameComparator = new TreeNodeNameComparator();
	private static final Comparator resourceComparator = new ResourceComparator();
	private static final Comparator itemComparator = new ItemNameComparator();

	/**
	 * Kept sorted by the comparator used when inserting; getChildren hands out only a read-only
	 * view.
	 */
	private final List children;
	private final UnixPath fileRoot;
	/**
	 * "." on resource nodes, the name on file nodes and null on the root; this is also the key
	 * findChild searches on.
	 */
	final String separator;

	private FileBacked repository;
	/**
	 * Sorted, unmodifiable list of item providers, or null when there are none.
	 */
	private List items;
	private RepositoryTreeNode parent;
	final RepositoryNode4 resource;
	private Object userObject;

	public static RepositoryTreeNode build( @NotNull final ClientContext context )
	{
		if( context == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		final RepositoryTreeNode root = new RepositoryTreeNode();

		// The read lock covers the whole recursive walk, and finally releases it even when
		// building throws.
		context.readLock();
		try
		{
			buildRecursive( root, null, context );
		}
		finally
		{
			context.readUnlock();
		}

		return root;
	}

	private RepositoryTreeNode()
	{
		this.children = new ArrayList<>();
		this.resource = null;
		this.fileRoot = null;
		this.separator = null;
	}

	/**
	 * A resource node gets a file root only when it is a Repository; groups never get one, so
	 * file children can hang only below repositories.
	 */
	private RepositoryTreeNode( @NotNull final RepositoryNode4 resource )
	{
		if( resource == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		this.children = new ArrayList<>();
		this.resource = resource;
		this.fileRoot = resource instanceof Repository ? UnixPath.ROOT : null;
		this.separator = ".";
	}

	private RepositoryTreeNode( @NotNull final UnixPath fileRoot, @NotNull final String separator )
	{
		if( fileRoot == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		if( separator == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 1 ) );
		this.children = new ArrayList<>();
		this.fileRoot = fileRoot;
		this.separator = separator;
		this.resource = null;
	}

	@Override
	public String toString()
	{
		if( this.resource != null ) return this.resource.toString();
		if( this.fileRoot != null ) return this.fileRoot.toRelativeString();

		return super.toString();
	}

	public String getName()
	{
		// Uses the trimmed resource name first, else the separator, which on a file node is its
		// name.
		if( this.resource != null ) return this.resource.getName().trim();
		if( this.separator != null ) return this.separator;

		return "";
	}

	public List getChildren()
	{
		return Collections.unmodifiableList( this.children );
	}

	@Nullable public UnixPath getFileRoot()
	{
		return this.fileRoot;
	}

	@Nullable public RepositoryNode4 getResource()
	{
		return this.resource;
	}

	@Nullable public Repository asRepository()
	{
		return this.resource instanceof Repository ? (Repository)this.resource : null;
	}

	@Nullable public RepositoryGroup asGroup()
	{
		return this.resource instanceof RepositoryGroup ? (RepositoryGroup)this.resource : null;
	}

	public String getKey()
	{
		// Joins up to three parts with NUL characters: the resource text, the repository file's
		// absolute path when one is set, and a non-empty file-root name. E.g. resource "R", file
		// /w/r and root name "src" give R, NUL, /w/r, NUL, src. A file node with no resource gives
		// just "src".
		final StringBuilder builder = new StringBuilder();
		if( this.resource != null )
		{
			builder.append( this.resource.toString() );

			if( this.repository != null )
			{
				builder.append( '\0' );
				builder.append( this.repository.getFile().getAbsolutePath() );
			}
		}

		if( this.fileRoot != null )
		{
			final String name = this.fileRoot.getName();
			if( name.length() > 0 )
			{
				if( builder.length() > 0 ) builder.append( '\0' );
				builder.append( name );
			}
		}

		return builder.toString();
	}

	@NotNull public RepositoryTreeNode addResourceChild( @NotNull final RepositoryNode4 resource )
	{
		if( resource == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		// Resource children go only under nodes without a file root, that is the root or groups.
		Assert.check( this.fileRoot == null );

		final RepositoryTreeNode child = new RepositoryTreeNode( resource );
		insertChild( child, resourceComparator );
		if( child == null ) throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );

		return child;
	}

	public RepositoryTreeNode addFileChild( @NotNull final UnixPath fileRoot, @NotNull final String name )
	{
		if( fileRoot == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		if( name == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 1 ) );
		// File children need a node that has a file root, a repository or a file node, and a new
		// root inside that root; otherwise RegistrationException is thrown.
		if( this.fileRoot == null )
		{
			throw new RegistrationException();
		}
		if( !this.fileRoot.isSameOrAncestorOf( fileRoot ) )
		{
			throw new RegistrationException( "this:" + this.fileRoot.getPath() + " other:" + fileRoot.getPath() );
		}

		// The name is stored in the separator field, which is what nameComparator sorts on.
		final RepositoryTreeNode child = new RepositoryTreeNode( fileRoot, name );
		insertChild( child, nameComparator );

		return child;
	}

	public void detach()
	{
		Assert.checkNotNull( this.parent );
		// Removal goes through equals, which this class does not override, so it matches by
		// identity.
		this.parent.children.remove( this );
		this.parent = null;
	}

	public void moveTo( @NotNull final RepositoryTreeNode parent )
	{
		if( parent == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );

		// Detaching comes first because insertChild requires a node without a parent; resource
		// ordering is used for the new position.
		detach();
		parent.insertChild( this, resourceComparator );
	}

	@Nullable public Object getUserObject()
	{
		return this.userObject;
	}

	@NotNull public Object requireUserObject()
	{
		final Object object = this.userObject;
		// Throws IllegalStateException when no user object has been set, including after reset.
		if( object == null ) throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );

		return object;
	}

	public void setUserObject( @NotNull final Object object )
	{
		if( object == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		// User objects are attached only to Repository nodes.
		Assert.check( this.resource instanceof Repository );
		this.userObject = object;
	}

	public void reset()
	{
		// Must run on the SWT thread and only on Repository nodes.
		UiThread.checkSwtThread();

		Assert.check( this.resource instanceof Repository );

		this.userObject = null;
		this.repository = null;

		// Children lose their parent link before the list is cleared, so they can be inserted
		// elsewhere later.
		for( final Iterator iterator = this.children.iterator(); iterator.hasNext(); )
		{
			((RepositoryTreeNode)iterator.next()).parent = null;
		}

		this.children.clear();
		this.items = null;
	}

	public FileBacked getRepository()
	{
		return this.repository;
	}

	public void setRepository( @NotNull final FileBacked repository )
	{
		if( repository == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		this.repository = repository;
	}

	public @NotNull List getItems()
	{
		if( this.items == null )
		{
			// With no items, an empty immutable list is returned rather than null.
			final List list = Collections.emptyList();
			if( list == null ) throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
			return list;
		}

		final List items = this.items;
		if( items == null ) throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		return items;
	}

	public void setItems( @NotNull final Collection itemCollection )
	{
		if( itemCollection == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		UiThread.checkSwtThread();
		// An empty collection is stored as null, so getItems falls back to the empty list.
		if( itemCollection.isEmpty() )
		{
			this.items = null;
			return;
		}

		// Makes a copy sorted by repository directory name, then wraps it read-only.
		this.items = CollectionUtils.sortedCopy( itemCollection, itemComparator );
		this.items = Collections.unmodifiableList( this.items );
	}

	public void retainChildren( @NotNull final Set set )
	{
		if( set == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		// Walks backwards because detach removes from this list; walking forwards would skip the
		// element after each removal.
		for( int i = this.children.size(); i-- > 0; )
		{
			final RepositoryTreeNode child = (RepositoryTreeNode)this.children.get( i );
			if( !set.contains( child ) ) child.detach();
		}
	}

	@Nullable public RepositoryTreeNode findChild( @NotNull final String name )
	{
		if( name == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		// Not usable on the root, whose separator is null.
		Assert.check( this.separator != null );

		// The binary search relies on children sorted by name, as addFileChild keeps them; a
		// negative index means no match.
		final int index = CollectionUtils.binarySearchWithConverter( this.children, name, Comparisons.comparator, nameConverter );
		return index >= 0 ? (RepositoryTreeNode)this.children.get( index ) : null;
	}

	@Nullable public RepositoryTreeNode getRootNode()
	{
		// Each node passed on the way up must have a repository set. Returns the nearest resource
		// node at or above this one, or null if the root is reached first.
		Assert.check( this.repository != null );
		if( this.resource != null ) return this;
		return this.parent != null ? this.parent.getRootNode() : null;
	}

	@Nullable public List findPathTo( @NotNull final RepoProvider provider, final List list )
	{
		if( provider == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		// Searches depth-first. The node whose items contain the provider starts the list, and
		// each ancestor appends itself on the way back, giving deepest first, e.g. [repo R, group
		// G, root]. The list must start empty, and a failed branch adds nothing.
		if( this.items != null && this.items.contains( provider ) )
		{
			Assert.check( list.isEmpty() );
			list.add( this );
			return list;
		}

		final Iterator iterator = this.children.iterator();

		while( iterator.hasNext() )
		{
			final RepositoryTreeNode node = (RepositoryTreeNode)iterator.next();
			if( node.findPathTo( provider, list ) != null )
			{
				list.add( this );
				return list;
			}
		}

		return null;
	}

	private void addChildren( final Set set )
	{
		Assert.check( this.fileRoot == null );

		// The set is taken to hold only Repository entries; children are added unsorted, then
		// sorted once.
		for( final Repository repository : (Set<Repository>) set )
		{
			final RepositoryTreeNode child = new RepositoryTreeNode( repository );
			child.parent = this;
			this.children.add( child );
		}

		// All children are added first and the list is sorted once, instead of a binary search per
		// repository.
		this.children.sort( resourceComparator );
	}

	private void insertChild( @NotNull final RepositoryTreeNode node, @NotNull final Comparator comparator )
	{
		if( node == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		if( comparator == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 1 ) );
		// A node may have only one parent at a time.
		Assert.check( node.parent == null );

		node.parent = this;

		int index = Collections.binarySearch( this.children, node, comparator );
		// A miss returns minus the insertion point minus one; e.g. children a and c plus a new b
		// give -2, so index 1 and the order a, b, c. On a match the node goes in at the matched
		// position.
		if( index < 0 ) index = -1 - index;
		this.children.add( index, node );
	}

	private static void buildRecursive( final RepositoryTreeNode treeNode, final @Nullable RepositoryGroup group, final @NotNull ClientContext context )
	{
		if( context == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 2 ) );

		// A null group stands for the top level. Repositories are added before subgroups, and each
		// subgroup is inserted in order and then filled recursively.
		treeNode.addChildren( context.getGroupRepositories( group ) );

		for( final RepositoryGroup repositoryGroup : (Set<RepositoryGroup>) context.getChildGroups( group ) )
		{
			buildRecursive( treeNode.addResourceChild( repositoryGroup ), repositoryGroup, context );
		}
	}
}
