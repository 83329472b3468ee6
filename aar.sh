#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# copy-dependencies put in their repository layout, puts their classes in the class folder, and
# runs Debian's aapt over the app's and the libraries' resources to make R and the resource apk.
# Arguments: <aar folder> <class folder> <R source folder> <resource apk> <framework-res.apk>
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4 framework=$5
unpacked=$aars/../aar-unpacked
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$classes" "$gen"

res_args=() packages=()
# The com.android.support and android.arch jars go first, so that androidx and google win where
# both hold a class.
support='*/com/android/support/*' arch='*/android/arch/*'
for aar in $(find "$aars" -name '*.aar' \( -path "$support" -o -path "$arch" \)) \
           $(find "$aars" -name '*.aar' ! -path "$support" ! -path "$arch"); do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    # support-compat 28's attrs clash with androidx.core's; its R comes from the same names.
    case $aar in
        */com/android/support/support-compat/*) ;;
        *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
    esac
done

basedir=$(cd "$(dirname "$0")" && pwd)
aapt package -f -m --auto-add-overlay -J "$gen" \
    -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A "$basedir/src/main/assets" -I "$framework" -F "$apk"
