package com.miratra.dvcs.transport.ssh;

/**
 * GMDOC HostCheckerUi.
 */
public class HostCheckerUi {
}
