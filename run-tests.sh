#!/usr/bin/env bash
# Installs what a new machine lacks (Debian's aapt and Android framework resources), then builds
# the app and runs its tests with Maven. Extra arguments go to Maven, e.g. -Dtest=LaunchTest.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mvn -B test "$@"
