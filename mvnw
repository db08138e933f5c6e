#!/bin/sh
# Runs Apache Maven 3.9.9 (Tycho 4 needs Maven 3.9 or newer). The first run fetches its
# distribution from Maven Central with the machine's own Maven and unpacks it under ~/.m2.
set -e
MAVEN_VERSION=3.9.9
MAVEN_DIR="${HOME}/.m2/wrapper/apache-maven-${MAVEN_VERSION}"
if [ ! -x "${MAVEN_DIR}/bin/mvn" ]; then
    # started outside the project, whose Tycho build the machine's older Maven cannot load
    (cd / && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get \
        -Dartifact=org.apache.maven:apache-maven:${MAVEN_VERSION}:tar.gz:bin -Dtransitive=false)
    mkdir -p "${HOME}/.m2/wrapper"
    tar -xzf "${HOME}/.m2/repository/org/apache/maven/apache-maven/${MAVEN_VERSION}/apache-maven-${MAVEN_VERSION}-bin.tar.gz" \
        -C "${HOME}/.m2/wrapper"
fi
exec "${MAVEN_DIR}/bin/mvn" "$@"
