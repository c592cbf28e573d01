/*
 * Closes the owning credentials dialog as accepted when the sink reports success.
 */
package com.miratra.dvcs.transport.ssh;

import norterex.ChangeSink;

class DialogCallback extends ChangeSink {
	final SshCredentialsDialog dialog;

	DialogCallback(SshCredentialsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSuccess() {
		this.dialog.closeAccepted();
	}
}
