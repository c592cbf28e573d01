#!/bin/sh
# Git's GIT_SSH with the system SSH client (norterex.PlainSshTransport), which keeps the user's
# own client in GIT_SSH_orig.
exec "${GIT_SSH_orig:-ssh}" "$@"
