#!/bin/sh
# Launcher of the PrironoClient stand-in (not the real program): runs standin.PrironoClient from
# prironoclient.jar beside this script.
dir=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$dir/prironoclient.jar" standin.PrironoClient "$@"
