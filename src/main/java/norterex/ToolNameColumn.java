/*
 * Table column whose text is the solver's file pattern; ConflictSolverPanel places it under the
 * file pattern label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolNameColumn extends TextOrderedColumn
{
	final ConflictSolverPanel owner;

	ToolNameColumn( ConflictSolverPanel owner, String name )
	{
		super( name );

		this.owner = owner;
	}

	public String getToolName( @NotNull ConflictSolverConfig solver )
	{
		return solver.getFilePattern();
	}

	@Override
	public String computeText( @NotNull Object item )
	{
		return getToolName( (ConflictSolverConfig)item );
	}
}
