#!/usr/bin/env bash
# Puts the AndroidX AARs that Maven copied under target/aars on the class path (Maven cannot),
# and for the tests builds their resources and R classes with Debian's aapt2 for Robolectric.
# Usage: aars.sh main|test TARGET_DIR
set -euo pipefail
mode=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar folder, classes folder
  local aar out name
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aars/unpacked/$name"
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

if [ "$mode" = main ]; then
  unpack "$target/aars/main" "$target/classes"
  exit 0
fi

unpack "$target/aars/test" "$target/test-classes"

res="$target/test-res"
rm -rf "$res" && mkdir -p "$res/compiled" "$res/gen"
packages=()
links=()
for out in "$target"/aars/unpacked/*; do
  [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] || continue
  name=$(basename "$out")
  # This framework-res (API 29) lacks android:lStar (API 31).
  grep -rl 'android:lStar' "$out/res" --include='*.xml' | xargs -r sed -i '/"android:lStar"/d' || true
  aapt2 compile --dir "$out/res" -o "$res/compiled/$name.zip"
  links+=(-R "$res/compiled/$name.zip")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
manifest="$base/src/test/AndroidManifest.xml"
aapt2 link -o "$res/res.apk" -I "$framework" --manifest "$manifest" --auto-add-overlay "${links[@]}" \
  --java "$res/gen" --extra-packages "$(IFS=:; echo "${packages[*]}")"
find "$res/gen" -name R.java > "$res/sources.txt"
javac -nowarn -d "$target/test-classes" @"$res/sources.txt"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$res/res.apk
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
PROPS
