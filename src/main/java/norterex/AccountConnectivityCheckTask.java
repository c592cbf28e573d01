/*
 * Runs a connectivity check for the configuration being edited in EditConfigurationDialog. It
 * loads the account under a progress dialog titled Checking connectivity, owned by the edit
 * dialog's owner, and hands the result to ConnectionCheckCallback.
 */
package norterex;

class AccountConnectivityCheckTask implements Runnable {

	final EditConfigurationDialog connectionChecker;

	AccountConnectivityCheckTask(EditConfigurationDialog connectionChecker) {
		this.connectionChecker = connectionChecker;
	}

	@Override
	public void run() {
		DialogParent parent = this.connectionChecker.getOwner();
		ProgressDialog.showTask(new AccountLoadTask(this.connectionChecker.provider, this.connectionChecker.configuration, new ConnectionCheckCallback(this, parent), new NeverDisposedShellTask(parent)), this.connectionChecker.accountStore, "Checking connectivity", false, true, parent);
	}
}
