#!/usr/bin/env bash
# Unpacks each copied AAR: its classes (and libs/*.jar) into target/classes, its res/ and manifest into target/aars/NAME.
set -e
target="$1"
mkdir -p "$target/classes" "$target/aars"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
done
rm -rf "$target/classes/META-INF"
