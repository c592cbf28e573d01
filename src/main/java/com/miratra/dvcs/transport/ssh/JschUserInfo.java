/*
 * Answers JSch's authentication prompts without user interaction, using only the owner's password.
 * Passphrase prompts and yes/no questions are always declined, and messages are only logged.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import org.jetbrains.annotations.Nullable;

final class JschUserInfo implements UIKeyboardInteractive, UserInfo
{
	final SshAuthenticator owner;

	public JschUserInfo(SshAuthenticator owner)
	{
		this.owner = owner;
	}

	@Override
	@Nullable
	public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("Keyboard interactive prompt for ").append(destination).append("\n");
		sb.append("Prompts:\n");
		for (String s : prompt)
			sb.append(" ").append(s).append("\n");
		SshConnectionManager.log.debug(sb.toString());
		// One answer, the password, is returned whatever the number of prompts; with no password
		// the result is null.
		return owner.password != null ? new String[] { owner.password } : null;
	}

	@Nullable
	@Override
	public String getPassphrase()
	{
		return null;
	}

	@Override
	public String getPassword()
	{
		return owner.password;
	}

	@Override
	public boolean promptPassword(String message)
	{
		// A password is offered only for prompts starting with "Password for " and only when the
		// owner has one.
		return message.startsWith("Password for ") && owner.password != null;
	}

	@Override
	public boolean promptPassphrase(String message)
	{
		return false;
	}

	@Override
	public boolean promptYesNo(String message)
	{
		SshConnectionManager.log.debug("yes-no: " + message);
		// Every yes/no question is answered no after being logged.
		return false;
	}

	@Override
	public void showMessage(String message)
	{
		SshConnectionManager.log.debug("message: " + message);
	}
}
