#!/bin/sh
# Compiles libOpenCV.so (the library com.android.opo.OpenCVHelper loads) for this machine into the given folder.
# Usage: sh src/main/cpp/build.sh OUT_DIR
# Needs g++ and Debian's libopencv-imgproc-dev and libopencv-imgcodecs-dev. JAVA_HOME may name the JDK;
# otherwise it is found from javac.
set -e
out=${1:?usage: build.sh OUT_DIR}
src=$(cd "$(dirname "$0")" && pwd)/OpenCVHelper.cpp
lib=$out/libOpenCV.so
mkdir -p "$out"
if [ -f "$lib" ] && [ "$lib" -nt "$src" ]; then
	exit 0
fi
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
# opencv4.pc comes only with the libopencv-dev meta package; the per-module -dev packages have the same headers and libraries
if pkg-config --exists opencv4 2>/dev/null; then
	cflags=$(pkg-config --cflags opencv4)
else
	cflags=-I/usr/include/opencv4
fi
g++ -std=c++11 -O2 -fPIC -shared -Wall \
	-I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" $cflags \
	-o "$lib" "$src" \
	-lopencv_imgcodecs -lopencv_imgproc -lopencv_core
