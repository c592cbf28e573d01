/*
 * Standalone process that forwards an interactive-rebase request, made of the rebase id and its
 * single argument, to the running application over a local socket. It reports the outcome through
 * its exit code: 0 when the reply is "ok", 1 for a wrong argument count or any other reply, and 2
 * when an exception occurs.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norterex.InjectorEnv;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.SocketProtocol;

public final class SgRebaseInteractiveMain extends InjectorEnv {

    public static void main(final String[] args) throws IOException {
        if (args.length != 1) {
            System.exit(1);
        }
        int port = getPort();
        long rebaseId = parseLongEnv("norterex_rebase_id");
        setupLogging("rebase-interactive");

        Logger2 log = LoggerFactory.getLogger("rebase");
        log.info("Rebase interactive " + rebaseId + " (args=" + Arrays.asList(args) + ")");

        try {
            List<String> params = new ArrayList<String>();
            params.add(String.valueOf(rebaseId));
            params.add(args[0]);
            List<String> result = SocketProtocol.sendAndReceive(port, "rebase-interactive", 1, false, params.toArray(new String[params.size()]));
            // An empty reply list makes get(0) throw, which is caught below and exits with 2.
            if (!"ok".equals(result.get(0))) {
                log.info("result != OK");
                System.exit(1);
            }
            System.exit(0);
        } catch (Exception ex) {
            log.error(ex);
            System.exit(2);
        }
    }
}
