#!/usr/bin/env bash
# Unpacks each AAR to <out>/<group.artifact-version>/ and merges its classes.jar and libs/*.jar into <classes>.
set -euo pipefail
files=$1 out=$2 classes=$3
mkdir -p "$out" "$classes"
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else python3 -m zipfile -e "$1" "$2"; fi; }
for aar in "$files"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unz "$aar" "$dir"
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unz "$jar" "$classes"
  done
done
rm -f "$classes/META-INF/MANIFEST.MF" "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA "$classes"/META-INF/*.DSA
rm -rf "$classes/META-INF/versions"
exit 0
