/*
 * Holds the details of a server host key that the known-hosts file does not confirm and builds the
 * dialog that asks the user whether to accept it. The SSHJ verifier in SshConnectionManager
 * creates one per unconfirmed key and checks the result with wasConfirmed. createDialog passes
 * every stored value, plus the manager's owner window, to FingerprintDialog.createWithPort.
 */
package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;

import norterex.BaseDialog;
import norterex.DialogTask;

class HostKeyConfirmDialog extends DialogTask {
    final SshConnectionManager owner;
    final String algorithm;
    final String host;
    /**
     * False only when a matching known-hosts entry held a different key, as worked out by the SSHJ
     * verifier, which passes !keyChanged here.
     */
    final boolean hostIsNew;
    final int port;
    final String fingerprint;

    HostKeyConfirmDialog(
        SshConnectionManager sshConnectionManager,
        String host,
        int port,
        String algorithm,
        String fingerprint,
        boolean hostIsNew
    ) {
        this.owner = sshConnectionManager;
        this.host = host;
        this.port = port;
        this.algorithm = algorithm;
        this.fingerprint = fingerprint;
        this.hostIsNew = hostIsNew;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        BaseDialog dialog = FingerprintDialog.createWithPort(
            this.host,
            this.port,
            this.algorithm,
            this.fingerprint,
            this.hostIsNew,
            this.owner.ownerWindow
        );
        return dialog;
    }
}
