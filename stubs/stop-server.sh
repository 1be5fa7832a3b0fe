#!/usr/bin/env bash
# Stops the stub server that stubs/start-server.sh started, by its pid, and waits until it is gone.
here=$(cd "$(dirname "$0")" && pwd)
pid_file="$here/run/server.pid"
if [ -f "$pid_file" ]; then
  pid=$(cat "$pid_file")
  kill "$pid" 2>/dev/null || true
  for _ in $(seq 1 50); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.1
  done
  rm -f "$pid_file"
fi
