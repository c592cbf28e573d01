package com.miratra.dvcs.transport.ssh;

/**
 * GMDOC LineParser.
 */
public class LineParser {
}
