#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml):
#   bash build/android-res.sh <basedir> <target dir> <framework-res.apk>
# Needs the Debian packages aapt, android-framework-res and unzip.
#
# 1. unpacks every AAR that maven-dependency-plugin copied to target/aars (compile/runtime
#    scope) and target/aars-test (test scope);
# 2. puts the content of each AAR's classes.jar (and libs/*.jar) into target/classes
#    (test-only AARs into target/test-classes), so javac and surefire see them;
# 3. runs aapt (v1) over src/main/res + every AAR's res/, against API-29 framework-res.apk:
#      target/generated-sources/r/**/R.java   R for digit.android.app and every library package
#      target/android/resources.apk           resources.arsc + compiled res + binary manifest + assets
#      target/android/AndroidManifest.xml     copy of the (unmerged) app manifest
#    Robolectric finds both through src/test/resources/com/android/tools/test_config.properties.
set -euo pipefail
shopt -s nullglob

BASEDIR=$1
TARGET=$2
FRAMEWORK_RES=$3

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
UNPACKED=$TARGET/aars-unpacked
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android

for tool in aapt unzip; do
  if ! command -v "$tool" >/dev/null; then
    echo "android-res.sh: '$tool' not found; run: apt-get install -y aapt android-framework-res unzip" >&2
    exit 1
  fi
done
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: $FRAMEWORK_RES not found; run: apt-get install -y android-framework-res" >&2
  exit 1
fi

rm -rf "$UNPACKED" "$GEN" "$OUT"
mkdir -p "$UNPACKED" "$CLASSES" "$TEST_CLASSES" "$GEN" "$OUT/assets"

# unpack <aar> <dir> <classes-dir>
unpack() {
  mkdir -p "$2"
  unzip -q -o "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
  done
}

res_args=(-S "$APP_RES")     # first -S wins: the app's own res overrides the libraries'
pkgs=()
for aar in "$TARGET"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$UNPACKED/$name
  unpack "$aar" "$dir" "$CLASSES"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$OUT/assets/"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done

for aar in "$TARGET"/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  if [ -f "$TARGET/aars/$name.aar" ]; then continue; fi
  unpack "$aar" "$UNPACKED/test-$name" "$TEST_CLASSES"
done

# the libraries' jar manifests are not ours
rm -f "$CLASSES/META-INF/MANIFEST.MF" "$TEST_CLASSES/META-INF/MANIFEST.MF"

if [ -d "$APP_ASSETS" ]; then cp -r "$APP_ASSETS/." "$OUT/assets/"; fi

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.apk"

cp "$MANIFEST" "$OUT/AndroidManifest.xml"
