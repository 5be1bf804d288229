#!/usr/bin/env bash
# Unpacks the support-library AARs and has Debian's aapt generate R.java from src/main/res.
set -euo pipefail
target=$1; gen=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$gen" "$target/classes" "$target/aar-test-classes" "$target/android"
res_args=(-S "$base/src/main/res"); pkgs=()
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/aar-test-classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/aar/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$target/android/resources.ap_" "${res_args[@]}" "${assets[@]}" "${extra[@]}"
