/*
 * Table column that shows a conflict solver's argument text, which only external solvers have; for
 * a built-in solver the cell text is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolArgumentsColumn extends TextOrderedColumn
{
	final ConflictSolverPanel owner;

	ToolArgumentsColumn( ConflictSolverPanel owner, String name )
	{
		super( name );

		this.owner = owner;
	}

	public String getArguments( @NotNull ConflictSolverConfig solver )
	{
		if ( solver.isExternal() )
		{
			return solver.getExternalSolver().getParameters();
		}

		return null;
	}

	@Override
	public String computeText( @NotNull Object item )
	{
		return getArguments( (ConflictSolverConfig)item );
	}
}
