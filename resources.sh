#!/usr/bin/env bash
# Android build step that Maven lacks, run by the pom at generate-sources: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path, and runs
# Debian's aapt over the app's and the AARs' resources. It writes the R sources, the resource
# package, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t="$PWD/target"
res=(-S src/main/res)
pkgs=()
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in "$t"/aar/$scope/*.aar; do
        d=${aar%.aar}
        rm -rf "$d" && unzip -qo "$aar" -d "$d"
        unzip -qo "$d/classes.jar" -d "$classes"
        if [ $scope = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The manifest's permission class is committed as src/main/java/.../Manifest.java.
rm -f "$t/generated-sources/r/br/pa/prodepa/kdaberlinda/Manifest.java"

config=$t/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=br.pa.prodepa.kdaberlinda
EOF
