#!/bin/bash
# Runs a command with the content server's stand-in (stubs/server) started, and stops it after.
# Usage: tools/with-stand-in.sh <command...>
set -uo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh || exit 1
"$@"; rc=$?
bash stubs/server/stop.sh
exit $rc
