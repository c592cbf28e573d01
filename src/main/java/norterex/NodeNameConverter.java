/*
 * Maps a tree node to the string in its separator field, or "" when that field is null, as on the
 * root; TreeNodeNameComparator and findChild use this as the name key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NodeNameConverter implements Converter
{
	public String toName( @NotNull final RepositoryTreeNode node )
	{
		if( node == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		return node.separator != null ? node.separator : "";
	}

	@Override
	public Object convert( @NotNull final Object object )
	{
		if( object == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		return toName( (RepositoryTreeNode)object );
	}
}
