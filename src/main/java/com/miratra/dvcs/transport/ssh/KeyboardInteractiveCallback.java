/*
 * Answers Trilead keyboard-interactive challenges with the owner's password when the prompt array
 * holds exactly one entry, and with no answers otherwise; numPrompts is not consulted.
 */
package com.miratra.dvcs.transport.ssh;

import com.trilead.ssh2.InteractiveCallback;

class KeyboardInteractiveCallback implements InteractiveCallback
{
	final SshAuthenticator owner;

	KeyboardInteractiveCallback(SshAuthenticator owner)
	{
		this.owner = owner;
	}

	@Override
	public String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo)
	{
		final String[] answers;
		if (prompt.length == 1)
			answers = new String[] { owner.password };
		else
			answers = new String[0];
		return answers;
	}
}
