package com.miratra.dvcs.transport.ssh;

/**
 * Ssh locations.
 */
public interface SshLocations {
}
