/*
 * Receives the configuration loaded by the connectivity check and affirms the edit dialog only
 * when HostingProviderPanel.isUnique accepts it against the current settings. Otherwise the dialog
 * stays open for further edits.
 */
package norterex;

class ConnectionCheckCallback implements ConfigurationListener {

	final DialogParent dialogParent;
	final AccountConnectivityCheckTask outer;

	ConnectionCheckCallback(AccountConnectivityCheckTask outer, DialogParent monitor) {
		this.outer = outer;
		this.dialogParent = monitor;
	}

	@Override
	public void onConfigurationSaved(Configuration configuration, RevisionOperations operations) {
		if (HostingProviderPanel.isUnique(this.outer.connectionChecker.settings.getSettings(), operations, configuration, this.dialogParent)) {
			this.outer.connectionChecker.onAffirmation();
		}

	}
}
