#!/usr/bin/env bash
# Builds R (app, uilibrary and every AAR package, one set of ids) and the resource package with Debian's aapt.
# Arguments: the app's main folder (manifest, res, assets), the unpacked AARs, the R output folder, the package.
set -e
main="$1"; aars="$2"; rdir="$3"; apk="$4"
args=(); pkgs="com.brivatix.sqk.uilibrary"
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
mkdir -p "$rdir" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$apk" --extra-packages "$pkgs"
