#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, against the web service stand-in of stubs/.
#   bash start.sh [LONGITUDE LATITUDE | nenhuma]   where the procession is (default: Belém's Sé)
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
[ $# -gt 0 ] || set -- -48.5044 -1.4553
java stubs/AlertServer.java "$port" "$@" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; do kill -0 $server; sleep 0.2; done
mvn -q test -Dtest=StartApp -Dkdaberlinda.baseUrl="http://127.0.0.1:$port/"
