/*
 * Declares the integer read timeout in seconds, default 3600 (one hour); every connect path
 * converts it to milliseconds.
 */
package com.miratra.dvcs.transport.ssh;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class ReadTimeoutProp extends @QPropDescI(
    key = "ssh.readTimeout",
    def = 3600,
    needsRestart = false,
    desc = "The read timeout in s for the built-in SSH client."
) IntProperty {
}
