package com.miratra.dvcs.transport.ssh;

/**
 * GMDOC KnownHostsVerifier.
 */
public class KnownHostsVerifier {
}
