/*
 * Repositories tab of the Mercurial view, contributing two controls. createExtraControl builds a
 * toolbar on the given composite and stores its factory in the view's toolbarHost, which the
 * view's showIn later fills. createControl builds the view's file tree inside a decorated panel
 * and keeps the set that call returns as the tab's focus components, so focusComponents returns
 * null until createControl has run.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class MercurialRepositoriesTab extends FocusGroupPanel
{
	private Set selection;
	final MercurialRepositoryView owner;

	MercurialRepositoriesTab(MercurialRepositoryView view, String name, String title, FocusTracker focusTracker) {
		super(name, title, focusTracker);
		owner = view;
	}
	
	@Override
	@NotNull
	protected Control createExtraControl(@NotNull Composite composite) {
		if (composite == null)
        	throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		
		owner.toolbarHost = ToolbarFactory.forComposite(composite);
		Control control = owner.toolbarHost.getControl();
		if (control == null)
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		
		return control;
	}
	
	@Override
	@NotNull
	protected Control createControl(@NotNull Composite composite) {
		if (composite == null)
        	throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
	
		BorderPanel tp = BorderPanel.createDecorated(composite);
		this.selection = this.owner.fileTree.buildControl(tp.getFrame());
		// The filter comes from the application toolbar provider; buildPanel sets the same filter
		// on the tree again after adding all tabs.
		this.owner.fileTree.setFilter(this.owner.hgContext.getRepositoryContext().getToolBarProvider().getFilterConfiguration());
		Composite composite1 = tp.layoutChild();
		if (composite1 == null)
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		
		return composite1;
	}

	@Override
	protected Set focusComponents() {
		return this.selection;
	}
}
