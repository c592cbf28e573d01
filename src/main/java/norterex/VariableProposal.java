/*
 * Completion entry for one variable. Column 0 renders as the default item text; any other column
 * shows " ... " plus the variable's description in a darker auxiliary color.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class VariableProposal extends CompletionItem
{
	final ToolVariable variable;
	final VariableCompletionProvider owner;

	VariableProposal( VariableCompletionProvider owner, String text, ToolVariable variable )
	{
		super( text );

		this.owner = owner;
		this.variable = variable;
	}

	@Override
	public void writeAttributes( int col, @NotNull TextAttributes attr )
	{
		assert attr != null;
		if ( col == 0 )
		{
			super.writeAttributes( col, attr );
			return;
		}

		attr.appendColored( " ... " + variable.getDescription(), new ColorSpec( "table.auxiliary.foregroundDark" ) );
	}
}
