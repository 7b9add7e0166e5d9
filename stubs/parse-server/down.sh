#!/usr/bin/env bash
# Stops what up.sh started itself, and nothing else.
cd "$(dirname "$0")"
grep -qx parse-server .started 2>/dev/null && kill "$(cat server.pid)" 2>/dev/null
grep -qx postgres .started 2>/dev/null && pg_ctlcluster 15 main stop
rm -f .started
exit 0
