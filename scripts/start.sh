#!/usr/bin/env bash
# Starts the app: Robolectric runs it from ActivitySplash through the manifest, against the local chat
# server and the Firebase seed in stubs/, signing in the Facebook account that FACEBOOK_ACCOUNT names,
# and prints each screen that it reaches.
set -eu
cd "$(dirname "$0")/.."
bash scripts/setup.sh
trap 'bash stubs/chat-server/stop.sh' EXIT
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.account="${FACEBOOK_ACCOUNT:-100001:Anna Tester}"
