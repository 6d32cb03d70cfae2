#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that Maven copied to
# target/aars, links the app's resources with theirs through aapt (R classes and resources.ap_),
# and tells Robolectric where the manifest and the linked resources are.
# Arguments: project dir, target dir, framework-res.apk, extra R packages (colon-separated).
set -euo pipefail
base=$1 target=$2 framework=$3 extra=${4:-}
classes=$target/classes aardir=$target/aar
mkdir -p "$classes" "$aardir"

# Source files the build takes from npm packages (the repo holds no copy), for joined packages only.
npm_source() {  # package@version, file in the package
  local dest=$target/joined/${2#*/java/} dir=$target/npm/${1//\//_}
  [ -d "$(dirname "$dest")" ] || return 0
  if [ ! -d "$dir/package" ]; then
    mkdir -p "$dir" && (cd "$dir" && npm pack --silent "$1" >/dev/null && tar -xzf ./*.tgz)
  fi
  cp "$dir/package/$2" "$dest"
}
npm_source @d11/react-native-fast-image@8.13.0 \
  android/src/main/java/com/dylanvann/fastimage/transformations/FastImageBlurEffectEngine.java

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar) out=$aardir/$name
  if [ ! -e "$out/.done" ]; then
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt || true
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ] || [ $? -eq 1 ]
    done
    if [ -d "$out/res" ]; then
      # aapt v1 knows neither the <id name=".."/> form nor android:lStar (API 31).
      find "$out/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#android:lStar#lStar#g' {} +
    fi
    touch "$out/.done"
  fi
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  if [ -s "$out/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -n "$extra" ] && packages+=("$extra")

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" "${extra_args[@]}"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.belnevio
PROPS
