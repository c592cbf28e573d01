package norterex;

import java.util.Collection;

/**
 * Supplies fixed English texts for tool-command editors. The variable messages build a sentence
 * from a prefix and the names of the given ToolVariable items.
 */
public final class ToolMessages
{
	public static String getCommandLabel()
	{
		return "Command";
	}

	public static String getArgumentsLabel()
	{
		return "Arguments";
	}

	public static String getCommandEmptyMessage()
	{
		return "The Command input field must not be empty!";
	}

	public static String getCommandHint()
	{
		return "Select the command which should be invoked.";
	}

	public static String getCommandNotFileMessage()
	{
		return "The specified command is no file.";
	}

	public static String getArgumentsHint()
	{
		return "Be sure to add arguments to the appropriate input field.";
	}

	/**
	 * Adds the variable clause only for a positive count and makes it plural above one. A count of
	 * 0 gives "Specify the necessary arguments for the command.", while 2 gives "..., especially
	 * the required variables.".
	 */
	public static String getRequiredArgumentsMessage( int requiredVariables )
	{
		final StringBuilder b = new StringBuilder();
		b.append( "Specify the necessary arguments for the command" );
		if ( requiredVariables > 0 )
		{
			b.append( ", especially the required variable" );
			if ( requiredVariables > 1 )
			{
				b.append( "s" );
			}
		}
		b.append( "." );

		return b.toString();
	}

	public static String getMissingArgumentMessage()
	{
		return "At least one required argument is missing.";
	}

	public static String getRequiredVariablesMessage( Collection variables )
	{
		return buildVariableMessage( variables, "The Arguments require the variable" );
	}

	public static String getOneOfVariablesMessage( Collection variables )
	{
		return buildVariableMessage( variables, "The Arguments require one of the variable" );
	}

	public static String getMustUseVariableMessage( Collection variables )
	{
		return buildVariableMessage( variables, "You must use the variable" );
	}

	/**
	 * Requires a non-empty collection of ToolVariable; adds an 's' for more than one item.
	 */
	private static String buildVariableMessage( Collection variables, String prefix )
	{
		Assertions.check( variables.size() > 0 );
		final StringBuilder b = new StringBuilder();
		b.append( prefix );
		if ( variables.size() > 1 )
		{
			b.append( 's' );
		}
		b.append( ' ' );
		// Each item is cast to ToolVariable for its name, so an element of another type fails with
		// ClassCastException. The joining text between names comes from TextUtils.appendListWith.
		TextUtils.appendListWith( variables, b, given0 -> ((ToolVariable)given0).getName() );
		b.append( "." );

		return b.toString();
	}

	public static String getWildcardHelp()
	{
		// Non-breaking spaces keep each wildcard next to its explanation, and keep the example
		// patterns together, when the text wraps.
		return "Valid wildcards are ?\u00A0(one arbitrary character) and *\u00A0(any number of arbitrary characters). Separate multiple patterns by comma. Example:\u00A0*.txt,\u00A0*.html";
	}
}
