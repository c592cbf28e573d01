/*
 * Compare-settings editor built from the compare settings of a MergeSettings. create wraps a
 * ReplaceOptionsControl in an EditorSettingsTask, and that control reaches the private constructor
 * through the package-visible one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ReplaceOptionsAction extends CompareSettingsEditor {
	@NotNull
	public static UiAction create(@NotNull SettingsHost host, @NotNull CloneSession app, @NotNull DialogParent owner){
		return new EditorSettingsTask(new ReplaceOptionsControl(app, host), owner);
	}

	private ReplaceOptionsAction(MergeSettings cfg, SettingsHost listener) {
		super(cfg.getCompareSettings(), listener);
	}

	// Gives ReplaceOptionsControl access to the private constructor.
	ReplaceOptionsAction(MergeSettings cfg, SettingsHost listener, ReplaceOptionsControl control) {
		this(cfg, listener);
	}
}
