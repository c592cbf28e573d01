/*
 * Declares the integer setting for the SSHJ connect timeout in seconds, default 10; only
 * connectSshj reads it.
 */
package com.miratra.dvcs.transport.ssh;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class ConnectTimeoutProp extends @QPropDescI(
    key = "ssh.connectTimeout",
    def = 10,
    needsRestart = false,
    desc = "The connect timeout in s for the built-in SSHJ-SSH client."
) IntProperty {
}
