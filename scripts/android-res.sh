#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that pom.xml copies to target/aar, puts
# their classes.jar on the class path (target/classes; androidx.test's monitor in target/test-classes)
# and links their res/ with the app's through Debian's aapt2 against framework-res.apk. It writes
# R.java for the app and each library package (target/generated-sources/r) and the resource APK that
# Robolectric loads (target/resources.ap_).
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/flat" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
overlays=()
packages=com.lorrobex.radio.core
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  out="$t/classes"
  [[ $name == monitor-* ]] && out="$t/test-classes"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
    overlays+=(-R "$t/flat/$name.zip")
  fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --java "$t/generated-sources/r" --extra-packages "$packages" -o "$t/resources.ap_" \
  "${overlays[@]}" -R "$t/flat/app.zip"
