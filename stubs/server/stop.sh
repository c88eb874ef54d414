#!/usr/bin/env bash
# Stops the stand-in started by start.sh, by the process id it wrote to run/server.pid.
set -euo pipefail
cd "$(dirname "$0")"
RUN=${BOLT_STUB_RUN:-$PWD/run}
if [ ! -f "$RUN/server.pid" ]; then
  echo "stand-in not running"
  exit 0
fi
pid=$(cat "$RUN/server.pid")
if kill "$pid" 2>/dev/null; then
  for _ in $(seq 1 25); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.2
  done
fi
rm -f "$RUN/server.pid"
echo "stand-in stopped"
