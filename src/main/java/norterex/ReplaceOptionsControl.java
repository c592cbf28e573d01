/*
 * Control factory that creates one ReplaceOptionsAction from the session's result and lays its
 * controls out on two tab pages, general and compare, each with its own child mnemonic assigner.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ReplaceOptionsControl implements ControlFactory {

	final CloneSession app;
	final SettingsHost listener;
	private final ReplaceOptionsAction replaceAction;

	ReplaceOptionsControl(CloneSession app, SettingsHost listener){
		this.app= app;
		this.listener= listener;
		// The session result must be a MergeSettings; any other type makes this cast throw
		// ClassCastException.
		this.replaceAction= new ReplaceOptionsAction((MergeSettings) app.getResult(), this.listener, null);
	}

	@Override
	@NotNull
	public Control createControl(MnemonicAssigner mnemonicAssigner, @NotNull Composite parent){
		TabContainer generalGroup= TabContainer.create(parent);
		this.replaceAction.createControl(mnemonicAssigner.createChild(), generalGroup.addPage(CompareOptionTexts.getGeneralGroup()));
		this.replaceAction.layoutControls(mnemonicAssigner.createChild(), generalGroup.addPage(CompareOptionTexts.getCompareGroup()));
		Control control= generalGroup.getControl();
		return control;
	}
}
