package com.miratra.dvcs.transport.ssh;

/**
 * SshAuthentication.
 */
public final class SshAuthentication {
}
