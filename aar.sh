#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) before compiling: Maven puts no AAR on a class path, so this
# unpacks each AAR that dependency:copy-dependencies left in $1/lib, joins their classes into
# $1/classes.jar, and has Debian's aapt build R (into $2) and $1/resources.ap_ from the app's res
# and every AAR's res, so the libraries' R classes share the app's ids.
set -euo pipefail
out=$1 r=$2
rm -rf "$out/x" "$out/classes" "$r"
mkdir -p "$out/classes" "$r"
res=() pkgs=()
for aar in "$out"/lib/*.aar; do
    d="$out/x/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
jar cf "$out/classes.jar" -C "$out/classes" .
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$r" -F "$out/resources.ap_"
