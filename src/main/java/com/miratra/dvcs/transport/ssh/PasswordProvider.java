/*
 * Supplies the owner's password to sshj as characters, or an empty array when there is none, and
 * never asks sshj to retry.
 */
package com.miratra.dvcs.transport.ssh;

import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.Resource;

class PasswordProvider implements PasswordFinder
{
	final SshAuthenticator owner;

	PasswordProvider(SshAuthenticator owner)
	{
		this.owner = owner;
	}

	@Override
	public char[] reqPassword(Resource resource)
	{
		return owner.password != null ? owner.password.toCharArray() : new char[0];
	}

	@Override
	public boolean shouldRetry(Resource resource)
	{
		return false;
	}
}
