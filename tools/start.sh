#!/bin/bash
# The start command: starts the content server's stand-in, then the app under Robolectric (LaunchApp),
# optionally with a VIEW deep link, prints the screens reached (PNGs in target/screens/), and stops
# the stand-in. Usage: tools/start.sh [https://localhost/...]
# APP_TIMELINES=timelines-updated.json: then the stand-in serves that list, and the app is left and resumed.
# APP_VARIANT=amazon-store: starts with that configuration of stubs/server/variants/.
cd "$(dirname "$0")/.."
exec tools/with-stand-in.sh mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.link="${1:-}" -Dapp.timelines="${APP_TIMELINES:-}" -Dapp.variant="${APP_VARIANT:-}"
