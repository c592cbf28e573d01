package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.Nullable;

/**
 * What the user entered when asked for SSH credentials.
 */
public interface CredentialPromptResult {
    /**
     * The entered credentials, or null when the user cancelled.
     */
    @Nullable
    SshCredentials getCredentials();
}
