#!/bin/sh
# Git's and Hg's SSH program with the built-in SSH client (GIT_SSH): starts SdSshMain with the Java and class path
# that the running application puts into the environment of the call
# (norterex.AbstractInjector.setupEnvironment); it talks to the application over its local socket.
exec "$norterex_intern_java" -cp "$norterex_intern_classpath" com.miratra.dvcs.transport.ssh.SdSshMain "$@"
