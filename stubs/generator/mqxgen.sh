#!/bin/bash
# Stand-in for the MQX RTOS project generator executables: ide_project.exe, postbuild_script.exe
# and makefile.exe of the new generator (tools/generator_ruby), project.exe, batch.exe, make.exe
# and npwxml.exe of the old one (tools/generator). Each .exe of the stand-in installations links
# here and the name it is started under picks the step. It reads its arguments and the board
# record, writes what the step generates under the installation's build/<board>/ folder (the NPW
# XML where it is told to) and prints the generator's progress lines; a missing record, or a
# project or tool the record lacks, gives an Error line and a failing exit code.
step=$(basename "$0" .exe)
projects=()
tools=()
if [[ "$1" == -* ]]; then
    # new generator, started in tools/generator_ruby/records
    root=../../..
    while [ $# -gt 0 ]; do
        case "$1" in
            -f) record=$2 ;;
            --gconfig-projects) IFS=', ' read -ra projects <<< "$(tr -d '[]' <<< "$2")" ;;
            --gconfig-tools) IFS=', ' read -ra tools <<< "$(tr -d '[]' <<< "$2")" ;;
        esac
        shift 2
    done
else
    # old generator, started in tools/generator with key=value arguments
    root=../..
    for a in "$@"; do
        case "$a" in
            file=*) record=${a#file=} ;;
            section=*) projects=("${a#section=}") ;;
            tool=*) tools=("${a#tool=}") ;;
            mqxid=*) mqxid=${a#mqxid=} ;;
            out=*) out=${a#out=} ;;
        esac
    done
fi

if [ ! -f "$record" ]; then
    echo "Error: board record $record does not exist"
    exit 1
fi
board=$(basename "$record" .yml)
build="$root/build/$board"
failed=0

known_project() {
    grep -qE "^((app|lib|library)-)?$1:" "$record" || grep -qE "^ +name: $1\$" "$record"
}
known_tool() {
    grep -qE "^ +$1:" "$record"
}
workspace_extension() {
    case "$1" in iar) echo eww ;; uv4) echo uvmpw ;; *) echo wsd ;; esac
}

if [ "$step" = npwxml ]; then
    mkdir -p "$(dirname "$out")"
    {
        echo "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        echo "<npw mqxid=\"$mqxid\" board=\"$board\">"
        grep -oE '^[A-Za-z0-9_-]+:' "$record" | tr -d ':' | sed 's#.*#  <project name="&"/>#'
        echo "</npw>"
    } > "$out"
    echo "info : generate NPW XML: $out"
    exit 0
fi

for tool in "${tools[@]}"; do
    if ! known_tool "$tool"; then
        echo "Error: tool $tool is not supported by board $board"
        failed=1
        continue
    fi
    for project in "${projects[@]}"; do
        if ! known_project "$project"; then
            echo "Error: project $project is not defined in $board.yml"
            failed=1
            continue
        fi
        case "$step" in
            ide_project|project)
                mkdir -p "$build/$tool"
                {
                    echo "# $tool project $project of board $board"
                    grep -oE '(path|source): .*' "$record" | sed 's/^[a-z]*: /source /'
                } > "$build/$tool/$project.project"
                echo "project $project.project" >> "$build/$tool/$board.$(workspace_extension "$tool")"
                echo "info : generate project: $project ($tool)"
                ;;
            postbuild_script|batch)
                mkdir -p "$build/$tool"
                echo "rem post-build step of $project for $tool, board $board" > "$build/$tool/${project}_postbuild.bat"
                echo "info : generate post-build step: $project ($tool)"
                ;;
            makefile|make)
                mkdir -p "$build/make/$tool"
                printf 'BOARD = %s\nTOOL = %s\nPROJECT = %s\n' "$board" "$tool" "$project" > "$build/make/$tool/$project.mk"
                echo "info : generate makefile: $project ($tool)"
                ;;
            *)
                echo "Error: unknown generator step $step"
                exit 1
                ;;
        esac
    done
done
exit $failed
