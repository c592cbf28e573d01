/*
 * Builds a settings page that shows conflict solver entries in a three-column table, with chooser
 * buttons beside it and an explanatory label above. createControl must run first, because it
 * creates the table, its binding and the chooser that getList, setSolvers and setup rely on. The
 * panel passes itself to the chooser and to each column as options. The chooser's click and select
 * callbacks therefore come back here and open a ConflictSolverEditor dialog, to edit an entry or
 * to add one.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class ConflictSolverPanel implements PageFactory, DualTableChooserOptions
{
	/**
	 * Handed to every editor dialog this panel opens.
	 */
	private final boolean editable;
	private final DialogParent context;
	private final int index;
	/**
	 * These three fields are assigned only in buildUi, so they stay null until createControl has
	 * run.
	 */
	private ItemsTableBinding conflictTable;
	private KeyedDualTableChooser solverList;
	private AcceleratorTable toolbar;

	public ConflictSolverPanel( int index, boolean editable, DialogParent context )
	{
		this.index = index;
		this.editable = editable;
		this.context = context;
	}

	@Override
	public String getTitle()
	{
		return ConflictSolverStrings.getConflictSolversLabel();
	}

	@Override
	public ObservableItemList getList()
	{
		return conflictTable.getItems();
	}

	public void addSolver( @SuppressWarnings("TypeMayBeWeakened") ActionBarBuilder actionBar, ConflictSolverConfig solver, ObjectConsumer callback )
	{
		final ConflictSolverEditor dialog = new ConflictSolverEditor( "Add conflict solver", DialogStrings.getAddTitle(), editable, context );
		dialog.requestValue( solver, callback );
	}

	public void editSolver( ConflictSolverConfig tool, @SuppressWarnings("TypeMayBeWeakened") ActionBarBuilder actionBar, Runnable runnable )
	{
		final ConflictSolverEditor dialog = new ConflictSolverEditor( "Edit conflict solver", DialogStrings.getEditTitle(), editable, context );
		dialog.setValue( tool, runnable );
	}

	@NotNull
	@Override
	public Control createControl( @NotNull Composite parent )
	{
		final Composite panel = WidgetFactory.createOutlinedComposite( parent );

		final GridLayoutHelper h = GridLayoutHelper.createGrid( panel );
		buildUi( panel, h );
		return panel;
	}

	/**
	 * Replaces the table contents. The first row is selected only when the list has entries, so an
	 * empty list leaves nothing selected.
	 */
	public void setSolvers( ConflictSolverSettings settings )
	{
		final ObservableItemList solvers = settings.getSolvers();
		conflictTable.setItems( solvers );
		if ( solvers.size() > 0 )
		{
			toolbar.selectFirst();
		}
	}

	protected void buildUi( Composite panel, GridLayoutHelper h )
	{
		toolbar = createTable( panel );
		toolbar.setPreferredSize( new Point( 180, 120 ) );
		final Control toolbarControl = toolbar.getControl();

		conflictTable = new ItemsTableBinding( toolbar );

		solverList = new KeyedDualTableChooser( conflictTable, this );
		solverList.initReplaceAction();

		final Control buttons = solverList.buildButtons( Collections.emptyList(), panel );

		// Sets up three grid columns: column 0 grows with the table, column 1 is a margin and
		// column 2 holds the buttons, matching the place calls below.
		h.addColumnGrow();
		h.addColumnMargin();
		h.addColumnScaled();

		final Control explainLabel = TextControls.createWrappedLabel(
				"When invoking the Conflict Solver feature, this list is searched from top to bottom to find a matching entry. " +
						"If none is found, the built-in Conflict Solver is used for text files.",
				UiThread.getEventQueue().getSmallFont(), index, panel );

		// The label spans all three columns of its own fixed row. The table and the buttons then
		// share the next scaled row, after a section gap.
		h.placeSpan( explainLabel, h.addRowFixed(), 0, 1, 3 );

		h.addSectionGapRow();
		h.place( toolbarControl, h.addRowScaled(), 0 );
		h.place( buttons, h.lastRowIndex(), 2 );
	}

	@Override
	public void setup( @NotNull MnemonicAssigner assigner )
	{
		solverList.forEachButton( assigner );
	}

	public void onSolversChanged( ConflictSolverSettings settings )
	{
	}

	private AcceleratorTable createTable( Composite parent )
	{
		AcceleratorTable filesTable = new AcceleratorTable( false, parent );

		filesTable.addColumn( new ToolNameColumn( this, FileCompareStrings.getFilePatternLabel() ) );
		filesTable.addColumn( new ToolDescriptionColumn( this, ToolMessages.getCommandLabel() ) );
		filesTable.addColumn( new ToolArgumentsColumn( this, ToolMessages.getArgumentsLabel() ) );

		return filesTable;
	}

	/**
	 * Both chooser callbacks cast the item to ConflictSolverConfig, so an item of any other type
	 * fails with ClassCastException.
	 */
	@Override
	public void runOnClick( Object item, ActionBarBuilder actionBar, Runnable runnable )
	{
		editSolver( (ConflictSolverConfig)item, actionBar, runnable );
	}

	@Override
	public void select( ActionBarBuilder actionBar, Object item, ObjectConsumer callback )
	{
		addSolver( actionBar, (ConflictSolverConfig)item, callback );
	}
}
