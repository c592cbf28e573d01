#!/bin/sh
# Git's credential.helper: starts SgCredentialsHelperMain with the Java and class path
# that the running application puts into the environment of the call
# (norterex.AbstractInjector.setupEnvironment); it talks to the application over its local socket.
exec "$norterex_intern_java" -cp "$norterex_intern_classpath" com.miratra.norterex.transport.askpass.SgCredentialsHelperMain "$@"
