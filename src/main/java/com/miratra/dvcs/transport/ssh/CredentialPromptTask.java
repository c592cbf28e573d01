package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.BaseDialog;
import norterex.DialogTask;

/**
 * Shows the SSH credentials dialog for a connection attempt against the manager's owner window,
 * which must be non-null before this is created.
 */
class CredentialPromptTask extends DialogTask {
    final SshConnectionManager owner;
    final SshCredentials credentials;
    @Nullable
    final String errorMessage;

    CredentialPromptTask(@NotNull SshConnectionManager owner, @NotNull SshCredentials credentials, @Nullable String errorMessage) {
        this.owner = owner;
        this.credentials = credentials;
        this.errorMessage = errorMessage;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        return new SshCredentialsDialog(this.credentials.getServerName(), this.credentials.getUserName(), this.errorMessage, this.credentials,
            this.owner.masterPasswordContext, this.owner.credentialStore, this.owner.credentialStore.getContext(), Assertions.checkNotNull(this.owner.ownerWindow));
    }
}
