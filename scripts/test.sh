#!/usr/bin/env bash
# Builds the app and runs its Robolectric tests against the local chat server.
set -eu
cd "$(dirname "$0")/.."
bash scripts/setup.sh
trap 'bash stubs/chat-server/stop.sh' EXIT
mvn -B -ntp test "$@"
