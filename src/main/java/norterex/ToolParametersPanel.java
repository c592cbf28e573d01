package norterex;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a command path field with an arguments text field and validates both for a tool editor.
 * checkEditor gives per-field feedback once registerEditors has attached this object to both
 * fields. getParameters, validateParameters, checkRequiredVariables and validateTool report
 * failures as a UserException tied to the offending field. The required variables drive the checks
 * and updateVariablesField, while the available variables feed completion and the arguments menu.
 */
public final class ToolParametersPanel implements EditorChecker
{
	private final FilePathField commandField;
	final ActionTextField variablesField;
	/**
	 * The variables the arguments must mention; checkEditor and updateVariablesField treat each
	 * element as a ToolVariable.
	 */
	private final Set variables;
	/**
	 * Package-visible so VariableCompletionProvider can read it on each completion. It is null
	 * until setAvailableVariables is called.
	 */
	Collection availableVariables;

	public static FileChooser createExecutableChooser()
	{
		ValuePair filterAll = null;

		// Only on Windows is the chooser limited to .exe and .bat files; elsewhere the filter is
		// null.
		if ( Platform2.isWindows() )
		{
			filterAll = new ValuePair( "Executables (*.exe, *.bat)", "*.exe;*.bat" );
		}
		return FileChooser.open( filterAll, null, DialogStrings.getSelectFileTitle() );
	}

	public ToolParametersPanel( @NotNull Set variables, @NotNull String label, @NotNull DialogParent context, Composite parent )
	{
		assert variables != null;
		assert label != null;
		assert context != null;
		this.variables = variables;
		this.commandField = FilePathField.createTextField( label, createExecutableChooser(), context, parent );
		(((TextEntryField) this.commandField.getField())).setVisibleLength( 20 );
		this.variablesField = new ActionTextField( ToolMessages.getArgumentsLabel(), "Variables", parent );

		new VariableCompletionProvider( this ).bindText( (((TextEntryField) this.variablesField.getField())).getTextControl() );
	}

	@Override
	public void checkEditor( @NotNull CheckableEditor editor ) throws ValidationException2
	{
		assert editor != null;
		if ( editor == this.commandField.getField() )
		{
			if ( this.commandField.getTextValue() == null )
			{
				throw new ValidationException2( ToolMessages.getCommandHint() );
			}
		}
		else if ( (editor == this.variablesField.getField()) && (this.variables.size() > 0) )
		{
			// This branch is reached only for the arguments field, and only when required
			// variables exist. A null raw value fails with a message made plural according to
			// their count.
			final String value = this.variablesField.getRawValue();
			if ( value == null )
			{
				throw new ValidationException2( ToolMessages.getRequiredArgumentsMessage( this.variables.size() ) );
			}
			for ( final Iterator i = this.variables.iterator(); i.hasNext(); )
			{
				final ToolVariable spec = (ToolVariable)i.next();
				// This is a plain substring test, so a required name file is also satisfied by
				// text containing filename. The message lists every required variable, not only
				// the one that is missing.
				if ( !value.contains( spec.getName() ) )
				{
					throw new ValidationException2( ToolMessages.getRequiredVariablesMessage( variables ) );
				}
			}
		}
	}

	/**
	 * Reports only the first parameter that is not among the names ToolVariable.collect gathers
	 * with false; for example, parameters [a, x] with only a available fail on x. The user text
	 * lists the names gathered with true, singular or plural by count, and names the context when
	 * one is given, as in "Following variables are supported for a 'diff'-tool: ...".
	 */
	public void validateParameters( @NotNull List parameters, @NotNull Set availableVariables, @Nullable String context ) throws UserException
	{
		assert parameters != null;
		assert availableVariables != null;
		final List unsupported = new ArrayList( parameters );
		final Set normalizedVariables = new HashSet( availableVariables.size() );
		ToolVariable.collect( availableVariables, false, normalizedVariables );
		unsupported.removeAll( normalizedVariables );
		if ( unsupported.isEmpty() )
		{
			return;
		}
		String errorMessage;
		{
			final StringBuilder b = new StringBuilder();

			b.append( "Parameters contain unsupported variable " );
			b.append( VariableTemplate.wrapVariable( (String)unsupported.get( 0 ) ) );
			b.append( '.' );
			errorMessage = b.toString();
		}

		String userMessage;
		{
			final List supported = new ArrayList();
			ToolVariable.collect( availableVariables, true, supported );
			final StringBuilder b = new StringBuilder();
			b.append( "Following " );
			if ( supported.size() > 1 )
			{
				b.append( "variables are" );
			}
			else
			{
				b.append( "variable is" );
			}
			b.append( " supported" );
			if ( context != null )
			{
				b.append( " for a '" );
				b.append( context );
				b.append( "'-tool" );
			}
			b.append( ": " );
			TextUtils.appendListEnglish( supported, b );
			b.append( '.' );

			userMessage = b.toString();
		}

		throw new UserException( this.variablesField.getField(), errorMessage, userMessage );
	}

	public FilePathField getCommandField()
	{
		return this.commandField;
	}

	public ActionTextField getVariablesField()
	{
		return this.variablesField;
	}

	public void setEditable( boolean editable )
	{
		this.commandField.setEnabled( editable );
		this.variablesField.setEnabled( editable );
	}

	public void setTool( ToolCommand external )
	{
		this.commandField.getField().setValue( external.getCommand() );
		this.variablesField.getField().setValue( external.getParameters() );
	}

	public void applyContext( MnemonicAssigner assigner )
	{
		this.commandField.applyStyle( assigner );
		this.variablesField.applyStyle( assigner );
	}

	@NotNull
	public List getParameters() throws UserException
	{
		// The command is checked before parsing, so an empty command is reported ahead of any
		// parameter error.
		validateCommand();
		final List list = parseParameters();
		if ( list == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return list;
	}

	public void validateCommand() throws UserException
	{
		if ( this.commandField.getTextValue() == null )
		{
			throw new UserException( this.commandField.getField(), ToolMessages.getCommandEmptyMessage(), ToolMessages
					.getCommandHint() );
		}
	}

	@NotNull
	public List parseParameters() throws UserException
	{
		// Parses the formatted field value, whereas validateTool stores the raw value.
		final String parameters = this.variablesField.getFormattedValue();
		final List variables;
		try
		{
			variables = VariableTemplate.extractVariableNames( parameters );
		}
		catch ( ParseException ex )
		{
			throw new UserException( this.variablesField.getField(), "Parameters definition is invalid.", ex.getMessage() );
		}

		final List list = variables;
		if ( list == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return list;
	}

	/**
	 * Passes when at least one parameter is among the collected names, since removeAll returns
	 * true once anything is removed. For example, parameters [x, file] pass when file is possible,
	 * while [x] alone fails.
	 */
	public void checkRequiredVariables( Collection possibleVariables, List parameter ) throws UserException
	{
		final Set set = new HashSet( possibleVariables.size() );
		ToolVariable.collect( possibleVariables, false, set );
		final List list = new ArrayList( parameter );
		if ( list.removeAll( set ) )
		{
			return;
		}
		throw new UserException( this.variablesField.getField(), ToolMessages.getMissingArgumentMessage(), ToolMessages
				.getOneOfVariablesMessage( possibleVariables ) );
	}

	/**
	 * The field must resolve to a file. A temporary ToolCommand holding only that path, with no
	 * parameters, is run through buildCommandLine, so only the command is checked. For a .app
	 * bundle on the Mac, element 0 is /usr/bin/open, and that is what isExecutable then sees.
	 */
	public void validateTool( ToolCommand tool, @NotNull Converter converter ) throws UserException
	{
		assert converter != null;
		final File file = this.commandField.resolveFile( false );
		if ( file == null )
		{
			throw new UserException( this.commandField.getField(), ToolMessages.getCommandEmptyMessage(), ToolMessages
					.getCommandHint() );
		}

		final ToolCommand external = new ToolCommand();
		try
		{
			external.setCommand( file.getPath() );
			final String[] command = external.buildCommandLine( converter );
			if ( !isExecutable( new File( command[0] ) ) )
			{
				throw new UserException( this.commandField.getField(), ToolMessages.getCommandNotFileMessage(),
						ToolMessages.getArgumentsHint() );
			}
		}
		catch ( IOException ex )
		{
			throw new UserException( this.commandField.getField(), ToolMessages.getCommandNotFileMessage(),
					ex.getMessage() );
		}
		// Reached only when every check has passed. The stored command is the field text, not the
		// resolved file path.
		tool.setCommand( this.commandField.getTextValue() );
		tool.setParameters( this.variablesField.getRawValue() );
	}

	public void registerEditors( CheckingEditorRegistry registry )
	{
		registry.registerCheckingEditor( this.commandField.getField(), this );
		registry.registerCheckingEditor( this.variablesField.getField(), this );
	}

	public void setAvailableVariables( Collection availableVariables )
	{
		this.availableVariables = availableVariables;
		this.variablesField.setMenu( new FileColumnApplier( this, availableVariables ) );
	}

	public void setValues( @Nullable String command, String parameters )
	{
		this.commandField.getField().setValue( command );
		this.variablesField.getField().setValue( parameters );
	}

	/**
	 * Overwrites the arguments field with the required variable names joined by single spaces; for
	 * example, names a and b give "a b".
	 */
	public void updateVariablesField()
	{
		final StringBuilder b = new StringBuilder();
		for ( final Iterator spec = this.variables.iterator(); spec.hasNext(); )
		{
			if ( b.length() > 0 )
			{
				b.append( " " );
			}
			b.append( ((ToolVariable)spec.next()).getName() );
		}

		((TextEntryField) this.variablesField.getField()).setValue( b.toString() );
	}

	/**
	 * An absolute path counts when it is a regular file, or on the Mac an existing .app directory.
	 * A relative path is looked up in each PATH directory in order. The first directory holding an
	 * entry of that name decides the result, so a directory entry there yields false without
	 * searching further.
	 */
	private boolean isExecutable( @NotNull File file )
	{
		final List<String> components;

		assert file != null;
		if ( file.isAbsolute() )
		{
			if ( file.isFile() )
			{
				return true;
			}

			if ( Platform2.isMac() && file.getName().endsWith( ".app" ) && file.isDirectory() )
			{
				return true;
			}

			return false;
		}

		final String path = System.getenv( "PATH" );

		if ( path == null )
		{
			return false;
		}

		components = TextUtils.splitWithDelimiters( path, File.pathSeparator, false );

		for ( String pathItem : components )
		{
			final File dir = new File( pathItem );
			if ( !dir.isDirectory() )
			{
				continue;
			}

			final File cmdFile = new File( dir, file.getPath() );
			if ( !cmdFile.exists() )
			{
				continue;
			}

			return cmdFile.isFile();
		}

		return false;
	}
}
