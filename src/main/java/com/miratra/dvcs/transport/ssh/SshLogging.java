package com.miratra.dvcs.transport.ssh;

/**
 * Logging of SSH connections.
 */
public final class SshLogging {
}
