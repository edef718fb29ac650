#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt (run by the pom at generate-sources).
set -euo pipefail
B=${1:-target}
mkdir -p "$B/classes" "$B/aar-res" "$B/generated-sources/r"
packages=()
res=()
for aar in "$B"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$B/aar-res/$name"
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$B/classes" -x 'META-INF/*'
    done
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/resources.ap_"
