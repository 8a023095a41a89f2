#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class paths and
# makes R for com.jalleno and for every library package that has resources, with one aapt call.
# Then writes the file through which Robolectric finds the manifest and the compiled resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=${1:-$base/target}
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# Maven copies the AARs (it has no archiver for them); unpack each into a folder of its own.
for kind in aars test-aars; do
  for aar in "$target/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    rm -rf "${aar%.aar}"; mkdir -p "${aar%.aar}"; unzip -q -o "$aar" -d "${aar%.aar}"
  done
done

res_args=(); pkgs=()
for dir in "$target"/aars/*/; do
  [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -o -q "$jar" -d "$target/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for dir in "$target"/test-aars/*/; do
  [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d "$target/test-classes"
done

rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalleno
PROPS
