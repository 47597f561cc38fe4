#!/usr/bin/env bash
# Starts the app in Robolectric, its host here, as Android would: first the status API stand-in
# (stubs/status-api, on 127.0.0.1:8765) with stubs/remote-config.properties as the remote config, then
# BraveLiaApp from the manifest and PlayerActivity through its launcher intent (StartApp in the test
# sources). Prints what the player screen shows, and stops the stand-in at the end.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/status-api >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
log=$(mktemp)
if mvn -B test -Dtest=StartApp -Dfirebase.remoteconfig.file="$PWD/stubs/remote-config.properties" >"$log" 2>&1; then
  sed -n 's/^player screen> //p' "$log"
else
  cat "$log"
  exit 1
fi
