#!/usr/bin/env bash
# Mirrors src/main/java into target/kt-src as links, less the files in pom.xml's compiler <excludes>,
# so that the Kotlin compile (which has no excludes of its own) sees the same sources as javac.
set -euo pipefail
BASEDIR=$1; OUT=$BASEDIR/target/kt-src
rm -rf "$OUT"; mkdir -p "$OUT"
sed -n 's#.*<exclude>\(.*\)</exclude>.*#\1#p' "$BASEDIR/pom.xml" | sort > "$BASEDIR/target/excludes.txt"
cd "$BASEDIR/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort | comm -23 - "$BASEDIR/target/excludes.txt" |
while read -r f; do mkdir -p "$OUT/$(dirname "$f")"; ln -s "$PWD/$f" "$OUT/$f"; done
