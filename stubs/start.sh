#!/usr/bin/env bash
# The start command: runs the app under Robolectric as a device would (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q process-test-classes dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/classes.jar" \
  com.valberia.host.Start "$@"
