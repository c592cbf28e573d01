/*
 * Table column that writes a solver's description. For the built-in solver this is its name. For
 * an external solver it is a label, then the command's file name, then its directory in
 * parentheses in a darker auxiliary color.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolDescriptionColumn extends AbstractColumn
{
	final ConflictSolverPanel owner;

	ToolDescriptionColumn( ConflictSolverPanel owner, String name )
	{
		super( name );
		this.owner = owner;
	}

	public void writeDescription( @NotNull ConflictSolverConfig solver, @NotNull TextAttributes attr )
	{
		if ( solver.isExternal() )
		{
			attr.setLinkData( "External tool: " );
			writePath( solver, attr );
		}
		else
		{
			attr.setLinkData( ConflictSolverStrings.getBuiltInSolverName() );
		}
	}

	public int compareTools( @NotNull ConflictSolverConfig s1, @NotNull ConflictSolverConfig s2, boolean ascending )
	{
		return 0;
	}

	private void writePath( ConflictSolverConfig solver, TextAttributes attr )
	{
		final String command = solver.getExternalSolver().getCommand();
		// The later of the last '/' and the last '\' splits the name from the directory; for
		// example, C:\tools\merge.exe gives merge.exe and (C:\tools). With no separator, or with
		// one at index 0, the whole command is written.
		int i = Math.max( command.lastIndexOf( '/' ), command.lastIndexOf( '\\' ) );
		if ( i > 0 )
		{
			attr.setLinkData( command.substring( i + 1 ) );
			attr.setLinkData( " " );
			attr.appendColored( "(" + command.substring( 0, i ) + ")", new ColorSpec( "table.auxiliary.foregroundDark" ) );
		}
		else
		{
			attr.setLinkData( command );
		}
	}

	@Override
	public void addText( @NotNull Object item, @NotNull TextAttributes attr )
	{
		writeDescription( (ConflictSolverConfig)item, attr );
	}

	@Override
	public int compareWithOrder( @NotNull Object o1, @NotNull Object o2, boolean ascending )
	{
		return compareTools( (ConflictSolverConfig)o1, (ConflictSolverConfig)o2, ascending );
	}
}
