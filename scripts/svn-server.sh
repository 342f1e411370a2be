#!/bin/bash
# Local Subversion server for the tests and for a try: Apache httpd with mod_dav_svn on 127.0.0.1 only,
# basic authentication (svnuser / svnpass), serving http://127.0.0.1:8180/svn/MDOpen as www-data.
# The repository is loaded from a dump that this script writes. Usage: svn-server.sh start|stop
# (SVN_PORT and SVN_RUN change the port and the run folder).
set -euo pipefail
export LC_ALL=C
PORT=${SVN_PORT:-8180}
RUN=${SVN_RUN:-/tmp/mdcms-svn}
MODS=/usr/lib/apache2/modules

stop() {
	[[ -f $RUN/httpd.pid ]] || return 0
	local pid; pid=$(cat "$RUN/httpd.pid")
	kill "$pid" 2>/dev/null || true
	for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
	rm -f "$RUN/httpd.pid"
}

# dump records; lengths count bytes (LC_ALL=C)
rev() { # number author message
	local d p
	TZ=UTC printf -v d '%(%Y-%m-%dT%H:%M:%S)T.000000Z' $((1700000000 + $1 * 3600))
	p=$(printf 'K 10\nsvn:author\nV %d\n%s\nK 8\nsvn:date\nV %d\n%s\nK 7\nsvn:log\nV %d\n%s\nPROPS-END' \
		${#2} "$2" ${#d} "$d" ${#3} "$3")
	printf 'Revision-number: %d\nProp-content-length: %d\nContent-length: %d\n\n%s\n\n' $1 $((${#p} + 1)) $((${#p} + 1)) "$p"
}
dir() { for p; do printf 'Node-path: %s\nNode-kind: dir\nNode-action: add\n\n' "$p"; done; }
file() { # add|change path text
	local t="$3"$'\n'
	printf 'Node-path: %s\nNode-kind: file\nNode-action: %s\nText-content-length: %d\nContent-length: %d\n\n%s\n' \
		"$2" "$1" ${#t} ${#t} "$t"
}
copy() { # kind path from-path from-rev
	printf 'Node-path: %s\nNode-kind: %s\nNode-action: add\nNode-copyfrom-rev: %d\nNode-copyfrom-path: %s\n\n' "$2" "$1" $4 "$3"
}
del() { printf 'Node-path: %s\nNode-action: delete\n\n' "$1"; }
cls() { printf 'package %s;\n\n/** %s */\npublic class %s\n{\n%s\n}' "$1" "$2" "$3" "$4"; }

# javaeroBudget: a tag copied from trunk, later a fix file (itself a copy) copied into it;
# MDOpen: build revisions up to 760, tag 3.0 (761), trunk changes 762..766, tag 4.0 (767)
dump() {
	local jt=javaero/trunk/javaeroBudget tg=javaero/tags/javaeroBudget-1.0.04 n
	echo 'SVN-fs-dump-format-version: 2'; echo
	rev 1 anna 'project layout'
	dir trunk trunk/src tags javaero javaero/trunk javaero/tags
	file add trunk/build.number 1
	file add trunk/src/B.java "$(cls app 'Billing' B '	int total;')"
	file add trunk/src/C.java "$(cls app 'Customer, to be dropped' C '')"
	file add trunk/src/Keep.java "$(cls app 'Stays as it is' Keep '')"
	rev 2 ben 'javaeroBudget: first version'
	dir $jt $jt/src
	file add $jt/pom.xml '<project><artifactId>javaeroBudget</artifactId></project>'
	file add $jt/src/Budget.java "$(cls budget 'A budget' Budget '	double amount;')"
	rev 3 ben 'Budget: currency'
	file change $jt/src/Budget.java "$(cls budget 'A budget' Budget '	double amount;
	String currency;')"
	rev 4 anna 'tag javaeroBudget-1.0.04'
	dir $tg
	copy dir $tg/javaeroBudget $jt 3
	rev 5 ben 'Fix: rounding, started from Budget'
	copy file $jt/src/Fix.java $jt/src/Budget.java 3
	rev 6 anna 'javaeroBudget-1.0.04: take the rounding fix'
	copy file $tg/javaeroBudget/src/Fix.java $jt/src/Fix.java 5
	for ((n = 7; n <= 760; n++)); do rev $n ci "build $n"; file change trunk/build.number $n; done
	rev 761 anna 'tag svnTagTestProject-3.0'
	copy dir tags/svnTagTestProject-3.0 trunk 760
	rev 762 ben 'A: new class'
	file add trunk/src/A.java "$(cls app 'Accounts' A '	int id;')"
	rev 763 carl 'B: tax'
	file change trunk/src/B.java "$(cls app 'Billing' B '	int total;
	int tax;')"
	rev 764 carl 'C dropped'
	del trunk/src/C.java
	rev 765 ben 'D: new class, B: discount'
	file add trunk/src/D.java "$(cls app 'Discount' D '	int percent;')"
	file change trunk/src/B.java "$(cls app 'Billing' B '	int total;
	int tax;
	D discount;')"
	rev 766 anna 'notes'
	dir trunk/doc
	file add trunk/doc/notes.txt 'Release notes of 4.0: A and D added, B with tax and discount, C dropped.'
	rev 767 anna 'tag svnTagTestProject-4.0'
	copy dir tags/svnTagTestProject-4.0 trunk 766
}

start() {
	stop
	rm -rf "$RUN"; mkdir -p "$RUN/repos" "$RUN/logs"
	svnadmin create "$RUN/repos/MDOpen"
	dump > "$RUN/MDOpen.dump"
	svnadmin load -q "$RUN/repos/MDOpen" < "$RUN/MDOpen.dump"
	htpasswd -cbB "$RUN/htpasswd" svnuser svnpass 2> /dev/null
	local m
	for m in mpm_prefork authn_core authn_file authz_core authz_user auth_basic dav dav_svn; do
		echo "LoadModule ${m}_module $MODS/mod_$m.so"
	done > "$RUN/httpd.conf"
	cat >> "$RUN/httpd.conf" <<-EOF
		ServerName 127.0.0.1
		Listen 127.0.0.1:$PORT
		User www-data
		Group www-data
		PidFile $RUN/httpd.pid
		Mutex file:$RUN/logs
		ErrorLog $RUN/logs/error.log
		<Location /svn>
			DAV svn
			SVNParentPath $RUN/repos
			AuthType Basic
			AuthName "MDOpen"
			AuthUserFile $RUN/htpasswd
			Require valid-user
		</Location>
	EOF
	[[ $(id -u) == 0 ]] && chown -R www-data:www-data "$RUN"
	apache2 -f "$RUN/httpd.conf" -k start
	for _ in $(seq 50); do [[ -f $RUN/httpd.pid ]] && break; sleep 0.1; done
	echo "svn server: http://127.0.0.1:$PORT/svn/MDOpen (svnuser / svnpass)"
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
