#!/usr/bin/env bash
# Android side of the build, run by Maven at generate-sources:
# stages the sources the compilers read, unpacks the AndroidX/library AARs onto the class path,
# makes R and the resource apk with Debian's aapt (v1), and writes Robolectric's test_config.
set -euo pipefail
base=$1 target=$2 pkg=$3
res_out=$target/android
mkdir -p "$res_out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# 1. sources: src/main/java less the files and folders listed in src/build/not-yet-compiling.txt
rm -rf "$target/staged"; mkdir -p "$target/staged"
cp -r "$base/src/main/java" "$target/staged/java"
if [ -f "$base/src/build/not-yet-compiling.txt" ]; then
  { grep -v '^\s*\(#\|$\)' "$base/src/build/not-yet-compiling.txt" || true; } | while read -r f; do
    rm -rf "$target/staged/java/$f"
  done
fi

# 2. AARs: classes onto the class path, resources and manifests kept for aapt
res_dirs=() packages=()
unpack() { # dir-of-aars classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) out=$target/aar/x/$name
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
      rm -rf "$out"; mkdir -p "$out"; unzip -qo "$aar" -d "$out"
      for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
      done
      # aapt v1 reads neither <id name=".."/> in values nor the android:lStar attribute
      find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} + 2>/dev/null || true
    fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res_dirs+=(-S "$out/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages+=("$p")
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# 3. R classes (the app's, each library's, and the other packages the code imports R from)
packages+=(com.evrebex.maxhub.mobile.modules com.calbetro.yuvlib com.dueeeke.videocontroller)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$pkg" | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$res_out/resources.ap_" --extra-packages "$extra"

# 4. Robolectric reads these three keys
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$res_out/resources.ap_
android_custom_package=$pkg
PROPS
