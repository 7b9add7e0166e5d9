#!/usr/bin/env bash
# Stops what up.sh started itself, and nothing else.
cd "$(dirname "$0")"
if grep -qx parse-server .started 2>/dev/null && kill "$(cat server.pid)" 2>/dev/null; then
  for i in $(seq 1 50); do kill -0 "$(cat server.pid)" 2>/dev/null || break; sleep 0.2; done
fi
grep -qx postgres .started 2>/dev/null && pg_ctlcluster 15 main stop
rm -f .started
exit 0
