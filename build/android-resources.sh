#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that dependency:build-classpath listed (classes into target/classes, test-only ones into
# target/test-classes), compiles the app's and the AARs' resources with Debian's aapt into R
# sources and a resource apk, and tells Robolectric where they are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

res_args=(-S "$base/src/main/res")
packages=()
declare -A seen_res

# $1: the AAR; $2: where its classes go
unpack() {
    local group dir jar
    group=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")
    dir=$aars/$group-$(basename "$1" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$1" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
        touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        # androidx twins of the support library carry the same res/, which aapt rejects twice
        local sum
        sum=$(cd "$dir/res" && find . -type f | sort | xargs md5sum | md5sum | cut -c1-32)
        if [ -z "${seen_res[$sum]:-}" ]; then
            seen_res[$sum]=1
            res_args+=(-S "$dir/res")
        fi
    fi
}

main_aars=$(tr ':' '\n' < "$aars/main.txt")
for aar in $main_aars; do
    unpack "$aar" "$target/classes"
done
for aar in $(tr ':' '\n' < "$aars/test.txt"); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.prireto.multiwii.kmlconverter
EOF
