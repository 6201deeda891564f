#!/usr/bin/env bash
# Build step (run by maven-antrun in generate-sources): unpacks the AARs that Maven fetched, puts
# their classes on the class path (test-only AARs on the test class path), and has Debian's aapt
# make the R classes of the app, of com.dradania.gshockpluslib and of each AAR, together with the
# resource package that Robolectric loads (target/app.ap_, named in test_config.properties).
# Usage: android-resources.sh <build directory>
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
aars=$target/aars
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=com.dradania.gshockpluslib
main_aars=$(cd "$aars/main" && find . -name '*.aar' | sort)
for aar in $(cd "$aars/test" && find . -name '*.aar' | sort); do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  unzip -q -o "$aars/test/$aar" -d "$dir"
  classes=$dir/classes.jar
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [[ $name == percent-* ]]; then
    # moved to androidx.percentlayout by jarjar (antrun, before this script)
    classes=$target/percent/classes-moved.jar
    package=androidx.percentlayout
  fi
  if grep -qx "$aar" <<< "$main_aars"; then out=$target/classes; else out=$target/test-classes; fi
  for jar in "$classes" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 wants ids declared as items
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's#<id name=\("[^"]*"\)\s*/>#<item type="id" name=\1/>#g' {} +
    res_args+=(-S "$dir/res")
    packages=$packages:$package
  fi
done

asset_args=()
if [ -d "$root/src/main/assets" ]; then asset_args=(-A "$root/src/main/assets"); fi
echo "aapt: making R ($packages) and the resource package $target/app.ap_"
if ! output=$(aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --custom-package com.dradania.watchplus --extra-packages "$packages" \
    -F "$target/app.ap_" 2>&1); then
  echo "$output" >&2
  exit 1
fi
echo "aapt: made $(find "$gen" -name R.java | wc -l) R classes and $(du -k "$target/app.ap_" | cut -f1) KiB of resources"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.dradania.watchplus
PROPS
