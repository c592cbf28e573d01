package norterex;

class SettingsCompletionAction extends ConfirmOrDeclineAction {
	final PreferencesPage state;
	final com.miratra.norterex.AppSettings2 mainFrame;
	final SettingsPageLauncher launcher;

	SettingsCompletionAction(SettingsPageLauncher launcher, PreferencesPage z, com.miratra.norterex.AppSettings2 h) {
		this.launcher = launcher;
		state = z;
		mainFrame = h;
	}

	@Override
	public void handleOption(int option) {
		// Cleared first, whatever option was chosen, so the launcher can open the dialog again.
		launcher.activeContext = null;
		super.handleOption(option);
	}

	@Override
	protected void onConfirmed() {
		// The user configuration is reloaded before the refresh and the event, so both use the new
		// values.
		if (state.isDirty()) {
			launcher.application.getAppContext().getConfirmations().reset();
		}

		// Written before the event, so that the files hold the change whatever ends the program.
		launcher.application.getAppContext().saveAsync(DirectExecutor.INSTANCE);

		mainFrame.getEventBus().fireEvent("settings.preferences");
		// needsRestart tells of any changed low-level property, which is saved; isChanged of the
		// options that take effect on a new start (theme, date format, VM options, ...).
		if (state.needsRestart()) {
			launcher.application.getExtraArgs().save();
		}

		if (state.isChanged()) {
			// Reruns the startup action with the original extra arguments when the changes need
			// it.
			launcher.application.getStartupAction().run(launcher.application.getExtraArgs());
		}

		if (launcher.onFinished != null) {
			launcher.onFinished.run();
		}
	}
}
