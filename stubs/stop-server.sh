#!/usr/bin/env bash
# Stops the stub server that stubs/start-server.sh started, by its pid.
here=$(cd "$(dirname "$0")" && pwd)
pid_file="$here/run/server.pid"
if [ -f "$pid_file" ]; then
  kill "$(cat "$pid_file")" 2>/dev/null || true
  rm -f "$pid_file"
fi
