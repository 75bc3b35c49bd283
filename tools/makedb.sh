#!/bin/sh
# Builds the scripture database from its SQL source with the sqlite3 CLI (FTS5 included):
#   sh tools/makedb.sh SQL_DIR OUT_FILE [STORAGE_SRC STORAGE_OUT]
# 1. OUT_FILE = SQL_DIR/*.sql, run in name order (the packaged assets/iGurbaniDB.sqlite);
# 2. with STORAGE_SRC and STORAGE_OUT: for every STORAGE_SRC/<path>/<name>.sql, runs SQL_DIR/*.sql and
#    then that file into a file named iGurbaniDB.sqlite (the name FirebaseStorageManager.downloadDB
#    expects inside the zip) and zips it alone to STORAGE_OUT/<path>/<name>.zip.
set -eu
sql=$1
out=$2
command -v sqlite3 >/dev/null || { echo "sqlite3 not found: apt-get install sqlite3" >&2; exit 1; }

build() { # build DBFILE SQLFILE...
  db=$1; shift
  rm -f "$db"
  cat "$@" | sqlite3 -bail "$db"
}

mkdir -p "$(dirname "$out")"
build "$out" "$sql"/*.sql

if [ $# -ge 4 ]; then
  command -v zip >/dev/null || { echo "zip not found: apt-get install zip" >&2; exit 1; }
  tmp=$(mktemp -d)
  for f in $(cd "$3" && find . -name '*.sql' | sort); do
    f=${f#./}
    zipfile="$4/${f%.sql}.zip"
    build "$tmp/iGurbaniDB.sqlite" "$sql"/*.sql "$3/$f"
    mkdir -p "$(dirname "$zipfile")"
    rm -f "$zipfile"
    zip -q -j -X "$zipfile" "$tmp/iGurbaniDB.sqlite"
  done
  rm -rf "$tmp"
fi
