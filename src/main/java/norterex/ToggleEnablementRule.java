/*
 * Enables its items only while the source checkbox is both enabled and checked; a disabled but
 * checked box gives false.
 */
package norterex;

import java.util.List;

final class ToggleEnablementRule extends EnablementRule {

	final CheckboxField source;

	ToggleEnablementRule(List controls, ItemAction[] rules, CheckboxField source) {
		super(controls, rules);
		this.source = source;
	}

	@Override
	protected boolean evaluate() {
		return source.isEnabled() && source.isChecked();
	}

}
