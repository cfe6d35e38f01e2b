#!/usr/bin/env bash
# Stops the local chat server that start.sh started.
dir=${CHAT_DIR:-$(cd "$(dirname "$0")" && pwd)/../../.chat-server}
if [ -f "$dir/ejabberd.pid" ]; then
    pid=$(cat "$dir/ejabberd.pid")
    kill "$pid" 2>/dev/null
    for i in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.3; done
    rm -f "$dir/ejabberd.pid"
fi
