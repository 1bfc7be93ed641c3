#!/bin/sh
# Builds the stand-in native photo filter library (cimage_jni.c) into
# target/native/libcimage-jni.so with gcc, for the machine it runs on (x86 or Arm).
# JNI headers come from $JAVA_HOME, else from the JDK of the javac on PATH.
# Usage (from anywhere): sh stubs/native/build.sh
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
if [ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
	JDK=$JAVA_HOME
else
	JDK=$(cd "$(dirname "$(readlink -f "$(which javac)")")/.." && pwd)
fi
OUT="$ROOT/target/native"
mkdir -p "$OUT"
gcc -O2 -Wall -fPIC -shared -I"$JDK/include" -I"$JDK/include/linux" \
	-o "$OUT/libcimage-jni.so" "$HERE/cimage_jni.c" -lm
echo "built $OUT/libcimage-jni.so"
