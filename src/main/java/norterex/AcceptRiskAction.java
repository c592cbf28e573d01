/*
 * A button action that, when run, brings its given card to the front of the card panel and moves
 * keyboard focus to the owning page's filter box; it shows the small warning icon.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class AcceptRiskAction extends UiAction {
	final CardPanel panel;
	final Composite container;
	final LowLevelPropertiesPage owner;

	AcceptRiskAction(LowLevelPropertiesPage aOwner, String s, CardPanel ps, Composite card) {
		super(s);

		this.owner= aOwner;
		this.panel= ps;
		this.container= card;
		this.setIcon(IconRegistry.getWarningSmallIcon());
	}

	@Override
	protected void executeAction() {
		this.panel.showCard(this.container);
		this.owner.context.focus();
	}
}
