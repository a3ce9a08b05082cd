#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class paths
# and compiles the app's res with every library's res in one aapt run (R and resources.ap_).
set -euo pipefail
framework_res=$1
t=target
rm -rf "$t/aar/x" "$t/aar/test-classes" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar/test-classes" "$t/generated-sources/r"
res_args=() packages=()
for scope in main test; do
  for aar in "$t"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir="$t/aar/x/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes="$t/classes"; [ $scope = test ] && classes="$t/aar/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    case "$(basename "$aar")" in play-services-basement*) continue;; esac
    if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 does not know the <id name="x"/> shorthand
      find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework_res" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
