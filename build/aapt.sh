#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs, puts their classes with the project's
# classes, then has aapt make R (for the app, its engine packages and each AAR package)
# and the resources apk that Robolectric reads.
set -euo pipefail
aars=$1 target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
res=() pkgs=(com.zenravel.mobyk com.telnodex.commons)
for a in "$aars"/*.aar; do
  d=${a%.aar}/
  [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qqo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" >/dev/null 2>&1 || true; }
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && { unzip -qqo "$j" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ]; then
    # androidx (asked for by play-services 17) repeats the support library's resources under
    # other formats: its classes get an R from the support library's resources instead
    case "$d" in */androidx.*) ;; *) res+=(-S "$d/res") ;; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
