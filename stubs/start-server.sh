#!/usr/bin/env bash
# Starts the stub server (stubs/server/StubServer.java) in the background: the backend replacement
# on https://127.0.0.1:443 and the geocoder stand-in on http://127.0.0.1:80 (both ports need root).
# Makes the self-signed certificate for both host names when missing, in stubs/run/ (not committed),
# and serves the version settings from a copy there, stubs/run/version.properties, that a run may
# change. Stop it with stubs/stop-server.sh.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
mkdir -p "$run"
if [ ! -f "$run/stub.jks" ] || [ ! -f "$run/trust.jks" ]; then
  rm -f "$run/stub.jks" "$run/trust.jks" "$run/stub.crt"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.service.example" -ext "SAN=dns:www.service.example,dns:api.map.baidu.com" \
    -keystore "$run/stub.jks" -storetype JKS -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$run/stub.jks" -storepass changeit -file "$run/stub.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$run/stub.crt" \
    -keystore "$run/trust.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
fi
cp "$here/server/version.properties" "$run/version.properties"
[ -f "$run/server.pid" ] && "$here/stop-server.sh"
java "$here/server/StubServer.java" "$run/stub.jks" changeit "$run/version.properties" \
  >"$run/server.log" 2>&1 &
echo $! > "$run/server.pid"
for _ in $(seq 1 60); do
  grep -q "stub server" "$run/server.log" 2>/dev/null && exit 0
  kill -0 "$(cat "$run/server.pid")" 2>/dev/null || break
  sleep 0.5
done
cat "$run/server.log" >&2
echo "stub server did not start" >&2
exit 1
