package norterex;

class ConnectionCheckCallback implements ConfigurationListener {

	final DialogParent monitor;
	final AccountConnectivityCheckTask outer;

	ConnectionCheckCallback(AccountConnectivityCheckTask outer, DialogParent monitor) {
		this.outer = outer;
		this.monitor = monitor;
	}

	@Override
	public void onConfigurationSaved(Configuration configuration, RevisionOperations operations) {
		// The edit dialog is confirmed only when isUnique accepts the saved configuration.
		if (HostingProviderPanel.isUnique(this.outer.connectionChecker.settings.getSettings(), operations, configuration, this.monitor)) {
			this.outer.connectionChecker.onAffirmation();
		}

	}
}
