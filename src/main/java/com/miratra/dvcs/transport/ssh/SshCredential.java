package com.miratra.dvcs.transport.ssh;

/**
 * Ssh credential.
 */
public interface SshCredential {
}
