#!/usr/bin/env bash
# Sets up the MariaDB database the plug-in writes to. Run as root on Debian: installs mariadb-server
# from Debian's packages when it is missing, starts it, creates the database `alvaria` and the user
# `alvaria` with an empty password (AlvaRia's defaults) and loads the schema. Running it again does
# no harm.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! dpkg -s mariadb-server >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping --silent >/dev/null 2>&1 || service mariadb start

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS alvaria;
CREATE USER IF NOT EXISTS 'alvaria'@'localhost' IDENTIFIED BY '';
CREATE USER IF NOT EXISTS 'alvaria'@'127.0.0.1' IDENTIFIED BY '';
GRANT ALL PRIVILEGES ON alvaria.* TO 'alvaria'@'localhost', 'alvaria'@'127.0.0.1';
SQL
mariadb alvaria < src/main/resources/schema.sql
echo "MariaDB is running with the alvaria database"
