#!/usr/bin/env python3
"""Builds the app's bundled location database, src/main/assets/PUDB.sqlite, from data/locations.json
(the one source of locations shared with the stand-in server). Run: python3 stubs/server/make_pudb.py"""
import json
import os
import sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, "data", "locations.json")
OUT = os.path.normpath(os.path.join(HERE, "..", "..", "src", "main", "assets", "PUDB.sqlite"))


def main():
    with open(SRC, encoding="utf-8") as f:
        states = json.load(f)["states"]
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    db.executescript("""
        CREATE TABLE states(_id TEXT PRIMARY KEY, name TEXT);
        CREATE TABLE lgas(_id TEXT PRIMARY KEY, name TEXT, state_id TEXT);
        CREATE TABLE wards(_id TEXT PRIMARY KEY, name TEXT, lga_id TEXT);
        CREATE TABLE polling_units(_id TEXT PRIMARY KEY, name TEXT, ward_id TEXT, registered INTEGER);
    """)
    for s in states:
        db.execute("INSERT INTO states VALUES (?, ?)", (s["_id"], s["name"]))
        for lga in s["lgas"]:
            db.execute("INSERT INTO lgas VALUES (?, ?, ?)", (lga["_id"], lga["name"], s["_id"]))
            for w in lga["wards"]:
                db.execute("INSERT INTO wards VALUES (?, ?, ?)", (w["_id"], w["name"], lga["_id"]))
                for p in w["polling_units"]:
                    db.execute("INSERT INTO polling_units VALUES (?, ?, ?, ?)",
                               (p["_id"], p["name"], w["_id"], int(p["registered"])))
    db.execute("PRAGMA user_version = 1")
    db.commit()
    db.close()
    print("wrote " + OUT)


if __name__ == "__main__":
    main()
