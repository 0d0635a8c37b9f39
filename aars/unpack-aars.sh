#!/bin/bash
# Unpacks each copied AAR: classes (and libs/*.jar) into target/classes, res/ into target/aar-res/<name>,
# and lists the AAR's manifest package in target/aar-packages.txt for aapt's --extra-packages.
set -e
t="$1"; cd "$t"
mkdir -p classes aar-res; : > aar-packages.txt
for aar in aar/*.aar; do
  n=$(basename "$aar" .aar); d="aar-x/$n"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "aar-res/$n"; cp -r "$d/res" "aar-res/$n"
    # Debian's aapt refuses the short form <id name="x"/> in values files
    find "aar-res/$n" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> aar-packages.txt
  fi
done
