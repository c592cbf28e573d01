/*
 * Owns the output tree of command runs: it creates the output view, opens a new output group for
 * each executed source and decides afterwards how a finished group is reported. The view fills in
 * outputWindow and toolbar when it builds its controls, so those must exist before execute or
 * applyState use them. execute does its work through the UI thread helper, collapses unrelated
 * groups and returns a sink bound to the new group. handleResult classifies the group's error
 * lines with the source's output patterns, checks suppression, and then shows a short popup,
 * returns nothing, or returns a deferred dialog.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.q.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandOutputManager {
	/**
	 * Read by handleResult; when true and view.isSet() holds, a finished group is reported only
	 * through the output view and no popup or dialog is produced.
	 */
	private static final BooleanProperty showOnlyIfInvisible = new ShowOnlyIfInvisibleProperty();
	/**
	 * Shows the timed success and failure popups used by handleResult.
	 */
	private final PopupMessage errorDialogs;
	/**
	 * Root node of the output tree; the view makes it the tree's root, execute hands each new
	 * group to it and clearOutput empties it.
	 */
	final OutputManager commands;
	private final Settings context;
	private final WindowStateProvider settings;
	private FocusGroupPanel view;
	/**
	 * Set by the view when it creates its controls and null until then.
	 */
	CommitListTree outputWindow;
	/**
	 * Set by the view when it creates its extra control; applyState depends on it.
	 */
	ToolbarFactory toolbar;

	public static void addClearOutputButton( @NotNull ActionId actionId,
	                                         @NotNull MenuStructure menu,
	                                         @NotNull ShortcutRegistrar registrar )
	{
		if ( actionId == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		if ( menu == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
		}
		if ( registrar == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
		}
		// Registers the item with a primary-modifier keystroke, the small clear icon and its
		// tooltip text.
		menu.addItem( actionId, "Clear Output", registrar ).keyStrokeCodes( KeyModifiers.PRIMARY, 0x8 ).icon( Icons.getSmallClear(),
		                                                                                                    "Clear output pane." );
	}

	public CommandOutputManager( Settings context,
	                            WindowStateProvider settings )
	{
		this.errorDialogs = new PopupMessage();
		this.commands = new OutputManager();
		this.context = context;
		this.settings = settings;
	}

	/**
	 * The output entry the node belongs to: its nearest ancestor that is one, or null.
	 */
	@Nullable
	public OutputItem findEntry( @NotNull GridNode node )
	{
		// The walk starts at node.getIndex(), not at the node, and keeps following getIndex()
		// until it reaches null.
		for ( TreeNode parent = node.getIndex(); parent != null; parent = parent.getIndex() )
		{
			if ( parent instanceof OutputItem )
			{
				return (OutputItem)parent;
			}
		}
		return null;
	}

	@NotNull
	public UiAction getOutputAction()
	{
		UiAction action = commands.getCurrentWidget();
		return action;
	}

	public FocusGroupPanel createView( String id,
	                                   FocusTracker focusTracker )
	{
		// The view keeps a reference to this manager and writes the tree and toolbar back into it
		// once its controls are built.
		view = new OutputViewImpl( this, id, MenuStrings.getOutputMenu(), focusTracker );
		return view;
	}

	@Nullable
	public OutputSink execute( @NotNull final OutputSource source )
	{
		if ( source == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		// The body runs through UiThread.syncEvaluate with the tree, and its value, null or a new
		// sink, is what execute returns.
		return (OutputSink)UiThread.syncEvaluate( () -> {
			if ( source == null )
			{
				throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
			}
			// A disposed tree yields null, so callers must handle a missing sink.
			if ( outputWindow.isDisposed() )
			{
				return null;
			}
			// The root is expanded first, so the new group will be visible under it.
			outputWindow.setExpanded( commands, true );
			// Collapse all groups except those containing the current selection
			Set set = TreeNode.collectAncestors( outputWindow.getSelectedNodes() );
			for ( OutputGroup group : (List<OutputGroup>)commands.isGrouped() )
			{
				if ( set.contains( group ) )
				{
					continue;
				}
				outputWindow.setExpanded( group, false );
			}
			// The new group is added, expanded, scrolled into view and selected before a sink
			// bound to it is returned.
			OutputGroup outputGroup = new OutputGroup( source, outputWindow );
			commands.clearGroup( outputGroup );
			outputWindow.setExpanded( outputGroup, true );
			outputWindow.revealNode( outputGroup );
			final TreeSelectionManager selectionManager = new TreeSelectionManager( outputWindow, false );
			selectionManager.setSelected( outputGroup );
			return new CommandOutputSink( outputGroup, source, outputWindow, selectionManager, this );
		}, outputWindow );
	}

	/**
	 * Depends on toolbar, which is null until the view has built its extra control.
	 */
	public void applyState( ToolBarStructure actionContext, ActionLookup sink )
	{
		toolbar.applyTo( actionContext, sink );
	}

	public void clearOutput()
	{
		commands.cleanAll();
	}

	@Nullable
	public EdtResult handleResult( @Nullable final NorteRexException exception,
	                                      final OutputGroup outputGroup,
	                                      AbstractNodeTree treeWidget,
	                                      final OutputSource outputSource
	)
	{
		// A group without a result produces no report at all.
		if ( outputGroup.getResult() == null )
		{
			return null;
		}
		// Patterns may be null, in which case every error line counts as unrecognized.
		final OutputPatterns outputPatterns = outputSource.getResultHandler();
		Set errorKeys = new HashSet();
		boolean needsUnknown = false;
		boolean anyError = false;
		boolean flagged = false;
		// Only error lines count. A matching line adds a key made of the output key, a dot and the
		// pattern text, and may set flagged. Any unmatched line, or any error line when there are
		// no patterns, sets needsUnknown. Example: with forPush named push, the error line failed
		// to push some refs to 'origin' hits a flagged pattern, so flagged becomes true and the
		// key output.push.failed to push some refs to '.+' is added.
		for ( Object o1 : outputGroup.copyLines() )
		{
			OutputLine outputLine = (OutputLine)o1;
			if ( !outputLine.isError() )
			{
				continue;
			}
			anyError = true;
			if ( outputPatterns == null )
			{
				needsUnknown = true;
			}
			else
			{
				BlockSplit blockSplit = outputPatterns.match( outputLine.getText() );
				if ( blockSplit == null )
				{
					needsUnknown = true;
				}
				else
				{
					flagged |= (Boolean)blockSplit.getSecond();
					errorKeys.add( outputPatterns.getOutputKey() + "." + blockSplit.getFirst() );
				}
			}
		}
		// With patterns but no error line, the key output-key.<unknown> is added. As a result,
		// errorKeys is never empty whenever a suppression handler is chosen below.
		if ( !anyError && outputPatterns != null )
		{
			errorKeys.add( outputPatterns.getOutputKey() + "." + "<unknown>" );
		}
		// When the property is on and the view reports isSet, the view is activated and the group
		// expanded only for a cancelled group or an unrecognized error line, and null is returned.
		// Otherwise old output is cleaned before popups or dialogs are considered.
		if ( showOnlyIfInvisible.getValue() )
		{
			if ( view.isSet() )
			{
				if ( outputGroup.isCancelled() || needsUnknown )
				{
					view.activate();
					treeWidget.setExpanded( outputGroup, true );
					// The group is selected only when the tree currently has a single selected
					// node.
					if ( treeWidget.getSingleSelection() != null )
					{
						treeWidget.setSelectedNode( outputGroup );
					}
				}
				return null;
			}
			commands.cleanOld();
		}
		// A cancellation exception produces an aborted popup and stops there, before any
		// suppression check.
		if ( exception instanceof OperationCancelledException )
		{
			errorDialogs.showFailure( "Command " + outputSource.getName() + " has been aborted.", 5, PopupPlacement.TOP_HALF, treeWidget.getTree().getShell() );
			return null;
		}
		// Suppression applies only when there are patterns and every error line matched one of
		// them; a single unmatched line turns it off.
		SuppressionStore handler = outputPatterns != null && !needsUnknown ? outputPatterns.getHandler() : null;
		boolean allSuppressed = false;
		if ( handler != null )
		{
			// The flag starts true and is ANDed for each key, so one unsuppressed key makes the
			// whole result unsuppressed.
			allSuppressed = true;
			for ( Object errorKey : errorKeys )
			{
				allSuppressed &= handler.isSuppressed( (String)errorKey, false );
			}
		}
		String title;
		String message;
		// Success needs no exception, no cancellation and no flagged match; a flagged match forces
		// the failure branch even when the group is not marked failed.
		if ( exception == null && !outputGroup.isCancelled() && !flagged )
		{
			// A group that is not failed, or whose keys are all suppressed, counts as success. Its
			// message is shown as a dialog only if the group has output and the source asks for
			// one, otherwise as a popup. Without a message, nothing is shown.
			if ( allSuppressed || !outputGroup.isFailed() )
			{
				String successMessage = outputSource.getSuccessMessage();
				if ( successMessage != null )
				{
					if ( outputGroup.hasOutput() && outputSource.isShowSuccessDialog() )
					{
						return createResultHandler( IconLabel.INFO, "Command Succeeded", successMessage, null, outputGroup, errorKeys, handler );
					}
					errorDialogs.showSuccess( successMessage, 2, PopupPlacement.TOP_HALF, treeWidget.getTree().getShell() );
				}
				return null;
			}
			// A failed group without an exception whose keys are not all suppressed is reported as
			// producing warnings.
			title = "Command Output";
			message = "Command " + outputSource.getName() + " produced warnings.";
		}
		else
		{
			title = "Command Failed";
			message = "Command " + outputSource.getName() + " failed!";
			// In the failure branch, a result whose keys are all suppressed is downgraded from a
			// dialog to a popup.
			if ( allSuppressed )
			{
				errorDialogs.showFailure( message, 5, PopupPlacement.TOP_HALF, treeWidget.getTree().getShell() );
				return null;
			}
		}
		String errorMessage = null;
		String detail = null;
		// With an exception detail, the detail becomes the body and the exception message, if any,
		// replaces the headline. With only a message, the message becomes the body. With neither,
		// a fixed hint is used.
		if ( exception != null )
		{
			errorMessage = exception.getMessage();
			detail = exception.getDetail();
		}
		String detailText;
		if ( detail != null )
		{
			detailText = detail;
			if ( errorMessage != null )
			{
				message = errorMessage;
			}
		}
		else if ( errorMessage != null )
		{
			detailText = errorMessage;
		}
		else
		{
			detailText = "If in question, please ask your repository administrator.";
		}
		return createResultHandler( IconLabel.ERROR, title, message, detailText, outputGroup, errorKeys, handler );
	}

	@NotNull
	private EdtResult createResultHandler( IconLabel iconLabel, final String title, final String message, @Nullable final String detailText, final OutputGroup outputGroup, final Set errorKeys, @Nullable final SuppressionStore handler )
	{
		// The dialog is not built here; the returned result creates and shows it only when it is
		// called with a parent.
		EdtResult result = parent -> new WarningDialog(
				iconLabel,
				title,
				message,
				detailText,
				outputGroup,
				handler,
				errorKeys,
				context,
				settings,
				parent
		).show( OptionHandler.DUMMY );
		if ( result == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return result;
	}
}
