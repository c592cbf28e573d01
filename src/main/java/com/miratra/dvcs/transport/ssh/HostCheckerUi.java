package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import norterex.FileUtils2;

/**
 * Asks the user whether to trust the host key of an SSH server that JSch connects to. Keys found
 * in the known-hosts repository of the JSch instance pass unasked; a new or changed key is shown
 * in a {@link HostKeyConfirmDialog} and, once confirmed, stored through that repository.
 */
final class HostCheckerUi implements HostKeyRepository {

    private final SshConnectionManager owner;
    private final JSch jsch;
    private final HostKeyRepository knownHosts;
    private final String host;
    private final int port;

    /**
     * The repository is taken from the JSch instance here, so its known-hosts file must already
     * be set.
     */
    HostCheckerUi(@NotNull SshConnectionManager owner, @NotNull JSch jsch, @NotNull String host, int port) {
        this.owner = owner;
        this.jsch = jsch;
        this.knownHosts = jsch.getHostKeyRepository();
        this.host = host;
        this.port = port;
    }

    @Override
    public int check(String hostPattern, byte[] key) {
        int result = this.knownHosts.check(hostPattern, key);
        // Without a window there is nobody to ask, so unknown and changed keys are rejected.
        if (result == OK || this.owner.ownerWindow == null) {
            return result;
        }
        HostKey hostKey;
        try {
            hostKey = new HostKey(hostPattern, key);
        } catch (JSchException e) {
            SshConnectionManager.log.error("unsupported host key for " + this.host, e);
            return result;
        }
        if (!new HostKeyConfirmDialog(this.owner, this.host, this.port, hostKey.getType(), hostKey.getFingerPrint(this.jsch), result == NOT_INCLUDED).wasConfirmed()) {
            return result;
        }
        // A changed key replaces the stored keys of its type instead of adding a second entry.
        if (result == CHANGED) {
            this.knownHosts.remove(hostPattern, hostKey.getType());
        }
        createKnownHostsFile();
        this.knownHosts.add(hostKey, null);
        // The key was confirmed, so the connection goes ahead even when saving the entry fails.
        return OK;
    }

    /**
     * JSch writes the known-hosts file only when it exists, so it is created here first.
     */
    private void createKnownHostsFile() {
        String path = this.knownHosts.getKnownHostsRepositoryID();
        if (path == null) {
            return;
        }
        File file = new File(path);
        try {
            FileUtils2.createDirectoryRecursive(file.getParentFile());
            file.createNewFile();
        } catch (IOException e) {
            SshConnectionManager.log.error("Failed to create " + file, e);
        }
    }

    @Override
    public void add(HostKey hostkey, UserInfo ui) {
        this.knownHosts.add(hostkey, ui);
    }

    @Override
    public void remove(String host, String type) {
        this.knownHosts.remove(host, type);
    }

    @Override
    public void remove(String host, String type, byte[] key) {
        this.knownHosts.remove(host, type, key);
    }

    @Override
    public String getKnownHostsRepositoryID() {
        return this.knownHosts.getKnownHostsRepositoryID();
    }

    @Override
    public HostKey[] getHostKey() {
        return this.knownHosts.getHostKey();
    }

    @Override
    public HostKey[] getHostKey(String host, String type) {
        return this.knownHosts.getHostKey(host, type);
    }
}
