package com.miratra.dvcs.transport.ssh;

/**
 * Checks the host key of an SSH server against the known hosts and asks the user about unknown
 * ones.
 */
public class KnownHostsVerifier {
}
