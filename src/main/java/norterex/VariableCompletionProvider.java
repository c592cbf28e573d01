/*
 * Offers completion proposals for variable names in the arguments field, matching the typed text
 * by prefix against the panel's available variables.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class VariableCompletionProvider extends AbstractCompleter
{
	final ToolParametersPanel owner;

	VariableCompletionProvider( ToolParametersPanel owner )
	{
		super();

		this.owner = owner;
	}

	@Override
	protected void install( AcceleratorTable view )
	{
		installAction( 0, false, view );
		installAction( 1, false, view );
	}

	@Override
	@Nullable
	protected BlockSplit complete( String text )
	{
		if ( owner.availableVariables == null )
		{
			return null;
		}

		final List<CompletionItem> proposals = new ArrayList<>();

		for ( Object candidate : owner.availableVariables )
		{
			final ToolVariable spec = (ToolVariable)candidate;
			if ( spec == null )
			{
				continue;
			}

			final String name = spec.getName();

			// Matching is by prefix only and null entries are skipped. No match, or no variables
			// at all, yields null rather than an empty split.
			if ( !name.startsWith( text ) )
			{
				continue;
			}

			proposals.add( new VariableProposal( this, name, spec ) );
		}

		return proposals.size() > 0
				? new BlockSplit( proposals, null )
				: null;
	}

	@Override
	public int findTokenStart( String content )
	{
		// Completion starts at the last ${, or at 0 when there is none; for example, "-o ${ou"
		// gives 3.
		return Math.max( content.lastIndexOf( "${" ), 0 );
	}
}
