/*
 * After the credential store reports success, reads its stored password and shows it in a password
 * dialog titled with the item's name and owned by the page's parent.
 */
package norterex;

class ShowPasswordCallback extends ChangeSink {

	ShowPasswordCallback
		(final PullRequestFetchHandler owner,
		 final CredentialStore conn,
		 final VcsItem arg) {

		this.owner = owner;
		this.connection = conn;
		this.item = arg;
	}

	@Override
	public void onSuccess() {

		final String userId = connection.getPassword();
		
		new PasswordDialog(item.getName(),
						   userId,
						   owner.owner.parent).show(OptionHandler.DUMMY);
	}

	
	final PullRequestFetchHandler owner;
	
	final CredentialStore connection;

	final VcsItem item;
}
