#!/usr/bin/env bash
# Start command: the kiosk under Robolectric with every stand-in (see README). Commands on stdin.
# Usage: stubs/kiosk.sh [vendor data folder, default stubs/data]
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=stubs/server.p12 -Djavax.net.ssl.trustStorePassword=kiosk-stand-in \
  -Dstubs.data="${1:-stubs/data}" -cp "target/test-classes:target/classes:$(cat target/cp.txt)" stubs.Kiosk
