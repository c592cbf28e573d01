/*
 * Side panel showing the ref tree, with an extra header row holding a filter bar and an options
 * toolbar. It works on its LogPanel's shared state: createExtraControl creates the panel's
 * filterBar, stores it and links it to the search filter, while createControl attaches the ref
 * tree to a framed area and refreshes the graph view. The filter control is kept so it can be
 * reported as an extra focus component.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class HgLogTabPanel extends FocusGroupPanel
{
	final LogPanel owner;
	/**
	 * Set by createExtraControl; until then extraFocusComponents builds its set from null.
	 */
	private Control control;

	HgLogTabPanel(LogPanel panel, String title, String description, FocusTracker tracker)
	{
		super(title, description, tracker);

		this.owner = panel;
	}

	@Override
	public boolean isAvailable()
	{
		// Always reports the panel as unavailable.
		return false;
	}

	@Override
	@NotNull
	protected Control createExtraControl(@NotNull Composite composite)
	{
		if (composite == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}

		final Composite panel = WidgetFactory.createOutlinedComposite(composite);

		// The new filter bar is stored on the owner and attached to the search filter before its
		// control is created against the ref tree control.
		owner.filterBar = new FilterBar(owner.searchFilter, owner.searchFilter.getFilterModel(), owner.refTreePanel);
		owner.searchFilter.attachFilterBar(owner.filterBar);

		control = owner.filterBar.createControl(panel, owner.refTreePanel.getControl());
		ToolbarFactory toolbar = ToolbarFactory.forComposite(panel);

		// The ref tree panel fills the toolbar's options menu each time this callback runs.
		toolbar.build((builder) -> builder.addOptionsMenu((item ->
		{
			owner.refTreePanel.fillMenu(item);
		})));


		final GridLayoutHelper gridHelper = GridLayoutHelper.createGrid(panel);

		// Three columns (scaled, margin, scaled) in one fixed row: the filter control sits in
		// column 0 and the toolbar in column 2, with the margin column between them.
		gridHelper.addColumnScaled();
		gridHelper.addColumnMargin();
		gridHelper.addColumnScaled();
		gridHelper.addRowFixed();

		gridHelper.placeFull(control, 0, 0, 1, 1, false, true, false, true);
		gridHelper.placeFull(toolbar.getControl(), 0, 2, 1, 1, false, false, false, false);


		if (panel == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}


		return panel;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite composite)
	{
		if (composite == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}

		final BorderPanel bp = BorderPanel.createFramed(composite);

		// Reveal events are ignored.
		final RevealListener onReveal = revealed -> {
		};

		// The root filter keeps a ref tree entry only when the filter contains that entry's ref.
		owner.refTreePanel.attach(bp.getFrame(), onReveal, (RootRefFilter<RefListItem, AbstractGraph>) (entry, filter) -> filter.containsRef(entry.getRef()));

		owner.graphTreeView.refresh();

		final Composite panel2 = bp.layoutChild();

		if (panel2 == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return panel2;
	}

	@Override
	protected Set focusComponents()
	{
		// Focus for the main area is tracked on the ref tree control.
		return Collections.singleton(owner.refTreePanel.getControl());
	}

	@Override
	protected Set extraFocusComponents()
	{
		return CollectionUtils.setOf(control, new Control[0]);
	}

}
