#!/bin/bash
# Makes R (app and AAR packages) and the binary resources APK that Robolectric reads, with Debian's aapt.
# Usage: aapt.sh <app target dir> <aars target dir> <framework-res.apk>
set -e
t="$1"; aars="$2"; fw="$3"; root="$(cd "$(dirname "$0")/.." && pwd)"
gen="$t/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen" "$t/test-config/com/android/tools"
res=(); for d in "$aars"/aar-res/*/; do res+=(-S "$d"); done
pkgs=$(grep -v '^android$' "$aars/aar-packages.txt" | grep -v '^$' | sort -u | paste -sd: -)
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$root/src/main/res" "${res[@]}" "${assets[@]}" --extra-packages "$pkgs" -J "$gen" -F "$t/resources.ap_"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$t/resources.ap_" "$root/src/main/AndroidManifest.xml" > "$t/test-config/com/android/tools/test_config.properties"
