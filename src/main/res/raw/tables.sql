CREATE TABLE category (_id INTEGER PRIMARY KEY, name TEXT, typeIndex INTEGER, iconIndex INTEGER);
CREATE TABLE tournament (_id INTEGER PRIMARY KEY, category_id INTEGER, category TEXT, type TEXT, label TEXT);
CREATE TABLE participant (_id INTEGER PRIMARY KEY, name TEXT, enabled INTEGER, avatar INTEGER, contact_id INTEGER);
CREATE TABLE participate (_id INTEGER PRIMARY KEY, tournament_id INTEGER, participant_id INTEGER);
CREATE TABLE event (_id INTEGER PRIMARY KEY, tournament_id INTEGER, label TEXT, sort INTEGER);
CREATE TABLE result (_id INTEGER PRIMARY KEY, event_id INTEGER, participant_id INTEGER, team TEXT, result INTEGER);
