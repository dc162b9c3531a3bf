#!/usr/bin/env bash
# Unpacks the aar dependencies (their classes into target/classes, androidx.test's into
# target/test-classes) and runs Debian's aapt over the app's and the aars' resources: it makes
# R for the app and each aar's package, and the resource table Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
unpack() { # aar file, classes folder
  local d=$t/aar-x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do # an empty jar makes unzip exit 11
    [ ! -f "$j" ] || unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
}
for a in "$t"/aar/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/test-aar/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixvara.tumblelog
PROPS
