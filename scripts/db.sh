#!/bin/bash
# db.sh start: starts the PostgreSQL cluster that stands in for the host's server, creates the role and
# database of the settings template, loads the schema and the sample data. Run it as root.
set -euo pipefail
cd "$(dirname "$0")/.."
[ "${1:-}" = start ] || { echo "usage: $0 start" >&2; exit 2; }
prop() { sed -n "s/^$1=//p" src/main/resources/resperm/mdcms.properties; }
url=$(prop JDBC_URL) user=$(prop DB_USER) pw=$(prop DB_PASSWORD)
db=${url##*/}
pg_ctlcluster 15 main status > /dev/null || pg_ctlcluster 15 main start
su postgres -c "psql -qX -v ON_ERROR_STOP=1" <<SQL
SELECT 'CREATE ROLE $user LOGIN PASSWORD ''$pw''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '$user') \gexec
SELECT 'CREATE DATABASE $db OWNER $user' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = '$db') \gexec
SQL
for f in src/main/resources/resperm/schema.sql scripts/sample-data.sql; do
	PGPASSWORD=$pw PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U "$user" -d "$db" -qX -v ON_ERROR_STOP=1 -f "$f"
done
echo "database $db is up"
