#!/usr/bin/env bash
# Starts the stand-in for the publisher's content and sign-in servers (server.py) in the background,
# over HTTPS on BOLT_STUB_HOST:BOLT_STUB_PORT (default localhost:8443, the live_domain of the shipped
# bundle). Makes a self-signed certificate for localhost when there is none (or it is about to end)
# and a Java truststore holding it, for the JVM that runs the app:
#   -Djavax.net.ssl.trustStore=<run>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
# Everything it makes goes to run/ (git-ignored; BOLT_STUB_RUN to change), with the process id in
# run/server.pid and the log in run/server.log. stop.sh stops it.
set -euo pipefail
cd "$(dirname "$0")"
RUN=${BOLT_STUB_RUN:-$PWD/run}
HOST=${BOLT_STUB_HOST:-localhost}
PORT=${BOLT_STUB_PORT:-8443}
mkdir -p "$RUN"

if [ -f "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
  echo "stand-in already running (pid $(cat "$RUN/server.pid")) on https://$HOST:$PORT/"
  exit 0
fi

if ! openssl x509 -checkend 86400 -noout -in "$RUN/cert.pem" >/dev/null 2>&1; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=localhost" \
    -addext "subjectAltName=DNS:localhost" -keyout "$RUN/key.pem" -out "$RUN/cert.pem" 2>/dev/null
  rm -f "$RUN/truststore.p12"
fi
if [ ! -f "$RUN/truststore.p12" ]; then
  keytool -importcert -noprompt -alias bolt-stub -file "$RUN/cert.pem" -keystore "$RUN/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

BOLT_STUB_RUN="$RUN" BOLT_STUB_HOST="$HOST" BOLT_STUB_PORT="$PORT" nohup python3 server.py >"$RUN/server.log" 2>&1 &
echo $! >"$RUN/server.pid"

for _ in $(seq 1 50); do
  if python3 -c "import socket, ssl, sys
c = ssl.create_default_context(cafile=sys.argv[3])
c.wrap_socket(socket.create_connection((sys.argv[1], int(sys.argv[2])), 1), server_hostname='localhost').close()" \
      "$HOST" "$PORT" "$RUN/cert.pem" 2>/dev/null; then
    echo "stand-in started (pid $(cat "$RUN/server.pid")) on https://$HOST:$PORT/"
    exit 0
  fi
  if ! kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then break; fi
  sleep 0.2
done
echo "the stand-in did not start; see $RUN/server.log" >&2
cat "$RUN/server.log" >&2
exit 1
