#!/usr/bin/env bash
# Build step (Maven runs it at generate-sources): puts the AARs' classes on the class path,
# generates the R classes with Debian's aapt from src/main/res and the libraries' res folders,
# and tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.example.property_integrated_project

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack_classes() { # $1: unpacked AAR folder, $2: class output
    [ -f "$1/classes.jar" ] && unzip -q -o "$1/classes.jar" -d "$2"
    for jar in "$1"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
    return 0
}

res_dirs=(-S src/main/res)
packages=(com.obdafen.ezviz_camera_library)
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    unpack_classes "$dir" "$T/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # What this aapt does not read in the libraries' resources.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is part of the sources.
    [ "$package" = androidx.cardview ] || packages+=("$package")
done

for aar in "$T"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir="$T/aar/test-$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    unpack_classes "$dir" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_dirs[@]}" \
    --custom-package "$APP_PACKAGE" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
