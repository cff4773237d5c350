#!/usr/bin/env bash
# Native stand-ins (stubs/native), run by exec-maven-plugin in generate-sources: gcc builds them
# for this machine against the JDK's jni.h into target/native, which surefire puts on
# java.library.path. The publisher loads evnotec_<Build.CPU_ABI>; under Robolectric that ABI comes
# from the android-all build.prop (armeabi-v7a) on x86 and Arm machines alike.
set -euo pipefail
base=$1
java_home=${2:-$JAVA_HOME}
out=$base/target/native
mkdir -p "$out"
cflags=(-shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux")
gcc "${cflags[@]}" -o "$out/libffmpeg.so" "$base/stubs/native/ffmpeg.c"
gcc "${cflags[@]}" -o "$out/libevnotec_armeabi-v7a.so" "$base/stubs/native/evnotec.c"
# the repeater loads lanronia_armeabi-v7a (RepeaterImpl.loadLibraries)
gcc "${cflags[@]}" -o "$out/liblanronia_armeabi-v7a.so" "$base/stubs/native/lanronia.c"
