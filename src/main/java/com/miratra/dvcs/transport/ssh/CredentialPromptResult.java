package com.miratra.dvcs.transport.ssh;

/**
 * A credential prompt result.
 */
public interface CredentialPromptResult {
}
