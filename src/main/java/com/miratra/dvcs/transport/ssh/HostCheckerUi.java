package com.miratra.dvcs.transport.ssh;

/**
 * Asks the user whether to trust the host key of an SSH server that JSch connects to.
 */
public class HostCheckerUi {
}
