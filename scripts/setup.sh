#!/usr/bin/env bash
# Installs what a new machine lacks for the build and the chat server (Debian packages), then starts
# the local chat server. Sourced by test.sh and start.sh.
set -eu
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v erl >/dev/null && ls -d /usr/lib/*/ejabberd-* >/dev/null 2>&1 || need+=(ejabberd)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}" >/dev/null
fi
# Debian's package starts its own ejabberd under systemd where there is one; ours listens on 5222.
command -v systemctl >/dev/null && systemctl stop ejabberd >/dev/null 2>&1 || true
"$(dirname "$0")/../stubs/chat-server/start.sh"
