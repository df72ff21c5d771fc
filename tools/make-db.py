#!/usr/bin/env python3
# Builds src/main/assets/niagara.sqlite, the prebuilt database that DataBaseHelper copies from
# assets, out of its text source src/main/db/niagara.sql. Run: python3 tools/make-db.py
import os
import sqlite3

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
out = os.path.join(root, 'src', 'main', 'assets', 'niagara.sqlite')
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
with open(os.path.join(root, 'src', 'main', 'db', 'niagara.sql'), encoding='utf-8') as f:
    db.executescript(f.read())
db.commit()
db.close()
