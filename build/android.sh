#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. puts the classes of the unpacked AARs (target/aar, target/aar-test) on the class paths,
#  2. links src/main/res with the AARs' res/ through Debian's aapt into target/solletra.ap_
#     and writes the R classes (com.solletra.R, its library packages, R2 for ButterKnife),
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
set -euo pipefail
base=${1:-$(cd "$(dirname "$0")/.." && pwd)}
target=$base/target
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.solletra
# packages whose R the app's own code reads besides com.solletra (library modules once, and
# sub-packages whose files use R and R2 without an import)
own_packages=com.solletra.core:com.solletra.messenger.core:com.solletra.comments:com.solletra.live
own_packages=$own_packages:com.solletra.live.invite:com.solletra.live.share:com.solletra.onboarding
own_packages=$own_packages:com.solletra.people:com.solletra.player:com.solletra.settings
own_packages=$own_packages:com.solletra.explore.list:com.solletra.share
r2_packages="com/solletra com/solletra/people com/solletra/player"

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

# the AARs that maven-dependency-plugin copied, each unzipped into a folder of its own
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    [ -d "$dir" ] && [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"; }
done

unpack_classes() { # $1 aar folder, $2 class output
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -n "$jar" -d "$2"
    done
    return 0
}

res_args=(-S "$base/src/main/res")
packages=$own_packages
for dir in "$target"/aar/*/; do
    unpack_classes "$dir" "$target/classes"
    [ -f "$dir/AndroidManifest.xml" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx (brought by play-services-maps) repeats the support library's attributes: classes only
    case $pkg in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    [ -n "$pkg" ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && packages=$packages:$pkg
done
for dir in "$target"/aar-test/*/; do
    [ -d "$dir" ] && unpack_classes "$dir" "$target/test-classes"
done

assets=$base/src/main/assets
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$assets" \
    -I "$framework" -J "$gen" --extra-packages "$packages" \
    -F "$target/solletra.ap_"

# ButterKnife's R2: the same ids as com.solletra.R, under another name
for dir in $r2_packages; do
    sed 's/public final class R /public final class R2 /' "$gen/$dir/R.java" > "$gen/$dir/R2.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/solletra.ap_
android_merged_assets=$assets
android_custom_package=$app_package
PROPS
