#!/usr/bin/env bash
# Starts the console game (the stand-in host in stubs/) with the mod; it reads its lines from standard input.
# Usage: ./run.sh [--gameDir DIR] < script.txt   (config lives in DIR/config/bossmusic, default run/)
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -cp "target/classes:$(cat target/classpath.txt)" net.minecraft.client.main.Main "$@"
