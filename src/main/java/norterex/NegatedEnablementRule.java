/*
 * Enables its items while the source checkbox is unchecked and either enabled or marked inverse; a
 * checked source always gives false.
 */
package norterex;

import java.util.List;

final class NegatedEnablementRule extends EnablementRule {

	final CheckboxField source;
	final boolean inverse;

	NegatedEnablementRule(List controls, ItemAction[] rules, CheckboxField source, boolean inverse) {
		super(controls, rules);
		this.source = source;
		this.inverse = inverse;
	}

	@Override
	protected boolean evaluate() {
		return (source.isEnabled() || inverse) && !source.isChecked();
	}

}
