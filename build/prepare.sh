#!/usr/bin/env bash
# Build step run by Maven in generate-sources:
#  1. unpacks the AARs that maven-dependency-plugin copied into target/aars, putting their classes
#     into target/classes;
#  2. runs Debian's aapt over src/main/res and the AARs' resources, making every R class and the
#     resource package target/resources.ap_ that Robolectric loads;
#  3. gathers into target/app-src the first-commit sources that compile, that is all of
#     src/main/java but those named in build/excluded.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$PWD
T=$BASE/target
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r"

RES_ARGS=()
PKGS=(unnamed com.renvozo.wide.community com.renvozo.wide.videotool)
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.renvozo.wide
PROPS

rm -rf "$T/app-src"; mkdir -p "$T/app-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$T/all-sources.txt"
grep -v '^\s*\(#\|$\)' build/excluded.txt | sort > "$T/excluded-sorted.txt" || true
comm -23 "$T/all-sources.txt" "$T/excluded-sorted.txt" > "$T/included.txt"
(cd src/main/java && tar -cf - -T "$T/included.txt") | (cd "$T/app-src" && tar -xf -)
echo "prepare: $(wc -l < "$T/included.txt") of $(wc -l < "$T/all-sources.txt") sources in the build"
