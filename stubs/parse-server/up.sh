#!/usr/bin/env bash
# Starts the app's local backend: PostgreSQL 15 + PostGIS (Debian's packages, installed if
# missing) and parse-server from npm on http://127.0.0.1:1337/parse, then loads the seed data into
# empty classes. Notes in .started what it started itself, for down.sh.
set -euo pipefail
cd "$(dirname "$0")"
: > .started
if ! dpkg -s postgresql-15-postgis-3 >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends postgresql postgresql-15-postgis-3
fi
pg_lsclusters -h | awk '{print $1"/"$2}' | grep -qx 15/main || pg_createcluster 15 main
if ! pg_lsclusters -h | awk '$1==15 && $2=="main"{print $4}' | grep -q online; then
  pg_ctlcluster 15 main start && echo postgres >> .started
fi
for i in $(seq 1 30); do pg_isready -h 127.0.0.1 -p 5432 -q && break; sleep 0.5; done
psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
[ "$(psql_su "-c \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"")" = 1 ] || psql_su "-c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
[ "$(psql_su "-c \"SELECT 1 FROM pg_database WHERE datname='parse'\"")" = 1 ] || su postgres -c "createdb -O parse parse"
# parse-server never creates PostGIS, which near queries need, and it takes a superuser
psql_su "-d parse -c 'CREATE EXTENSION IF NOT EXISTS postgis'"

health() { curl -sf -m2 http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
  [ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
  node server.js > server.log 2>&1 &
  echo $! > server.pid
  echo parse-server >> .started
  for i in $(seq 1 240); do
    health && break
    kill -0 "$(cat server.pid)" 2>/dev/null || { echo "parse-server died"; tail -20 server.log; exit 1; }
    sleep 0.25
  done
  health || { echo "parse-server did not answer"; exit 1; }
fi
node seed.js
echo "parse-server up on http://127.0.0.1:1337/parse"
