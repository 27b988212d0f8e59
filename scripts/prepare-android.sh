#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts each AAR's classes on the class path
# and makes R (for the app and every AAR package) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = folder of AARs, $2 = where their classes go
  mkdir -p "$2" "$T/aar-x"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      rc=0; unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || rc=$?
      [ $rc -eq 0 ] || [ $rc -eq 11 ] || exit $rc
    done
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-aar-classes"

# R classes and the packed resources; redone only when the manifest or res change
stamp="$T/r.stamp"
sum=$(find src/main/AndroidManifest.xml src/main/res $([ -d src/main/assets ] && echo src/main/assets) "$T/aars" -type f -print0 | sort -z | xargs -0 sha1sum | sha1sum | cut -d' ' -f1)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sum" ] && [ -f "$T/resources.ap_" ]; then exit 0; fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
args=(-S src/main/res); pkgs=()
[ -d src/main/assets ] && args+=(-A src/main/assets)
for aar in "$T"/aars/*.aar; do
  dir="$T/aar-x/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  [ -f "$dir/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
echo "$sum" > "$stamp"
