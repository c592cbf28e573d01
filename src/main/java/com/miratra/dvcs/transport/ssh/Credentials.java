package com.miratra.dvcs.transport.ssh;

/**
 * A credentials.
 */
public interface Credentials {
}
