package com.miratra.dvcs.transport.ssh;

/**
 * SshUtil.
 */
public final class SshUtil {
}
