#!/usr/bin/env bash
# Developer check: links the resources and compiles every source (first-commit files included, nothing
# excluded) into OUTDIR, writing aapt's errors to OUTDIR/aapt-errors.txt and javac's to OUTDIR/errors.txt.
# Usage: build/check.sh OUTDIR   (needs one `mvn -o initialize` run first, for target/aar-files and target/cp.txt)
set -u
cd "$(dirname "$0")/.."
O=$(mkdir -p "$1" && cd "$1" && pwd)
[ -f target/cp.txt ] || mvn -q -o initialize dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/cp.txt
rm -rf "$O/aar-files" "$O/aar-test-files" && ln -s "$PWD/target/aar-files" "$O/aar-files" && ln -s "$PWD/target/aar-test-files" "$O/aar-test-files"
bash build/aapt.sh "$O" > "$O/aapt-errors.txt" 2>&1 || echo "aapt failed: see $O/aapt-errors.txt"
find src/main/java stubs/java "$O/generated-sources/r" -name '*.java' 2>/dev/null > "$O/sources.txt"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$O/classes" -cp "$O/classes:$(cat target/cp.txt)" @"$O/sources.txt" > "$O/errors.txt" 2>&1
echo "$(grep -c ': error:' "$O/errors.txt") errors in $(grep ': error:' "$O/errors.txt" | cut -d: -f1 | sort -u | wc -l) files: $O/errors.txt"
