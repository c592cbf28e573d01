package com.miratra.dvcs.transport.ssh;

import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the host key of an SSH server against the known hosts and asks the user about unknown
 * ones.
 */
final class KnownHostsVerifier implements ServerHostKeyVerifier {

    private final SshConnectionManager owner;
    private final KnownHosts knownHosts;

    KnownHostsVerifier(@NotNull SshConnectionManager owner, @NotNull KnownHosts knownHosts) {
        this.owner = owner;
        this.knownHosts = knownHosts;
    }

    @Override
    public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey) throws Exception {
        int result = this.knownHosts.verifyHostkey(hostname, serverHostKeyAlgorithm, serverHostKey);
        if (result == KnownHosts.HOSTKEY_IS_OK) {
            return true;
        }
        // Without a window there is nobody to ask, so unknown and changed keys are rejected.
        if (this.owner.ownerWindow == null) {
            return false;
        }
        String fingerprint = KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey);
        if (!new HostKeyConfirmDialog(this.owner, hostname, port, serverHostKeyAlgorithm, fingerprint, result == KnownHosts.HOSTKEY_IS_NEW).wasConfirmed()) {
            return false;
        }
        this.knownHosts.addHostkey(new String[] {hostname}, serverHostKeyAlgorithm, serverHostKey);
        return true;
    }
}
