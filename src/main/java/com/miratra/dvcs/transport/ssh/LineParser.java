package com.miratra.dvcs.transport.ssh;

/**
 * The settings that the SSH configuration gives for one host: the private key file and the
 * algorithms to offer.
 */
public class LineParser {
}
