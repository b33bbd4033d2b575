#!/usr/bin/env bash
# Runs a command with the stub server (stand-in for the app's servers) started, always stops it, exits with the command's status.
# Usage: stubs/with-server.sh CMD [ARGS...]
here="$(cd "$(dirname "$0")" && pwd)"
"$here/server.sh" start || exit 1
trap '"$here/server.sh" stop' EXIT
"$@"
exit $?
