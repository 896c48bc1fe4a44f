-- Schema of the database the app ships as its asset vwt.sqlite3 (version 0). DBHelper brings it
-- up to the current version on first start: walk_equivalent, country, profile, quote, feelings.
CREATE TABLE user (
    id                     INTEGER NOT NULL PRIMARY KEY,
    full_name              VARCHAR (128),
    password               VARCHAR (128),
    email                  VARCHAR (128),
    total_distance_covered DOUBLE DEFAULT 0,
    status                 INTEGER DEFAULT 0
);
CREATE TABLE continent (
    id           INTEGER NOT NULL PRIMARY KEY,
    continent    VARCHAR (64),
    created_date DATE
);
CREATE TABLE route (
    id                   INTEGER NOT NULL PRIMARY KEY,
    route_id             INTEGER,
    continent_id         INTEGER,
    legs                 TEXT,
    routename            VARCHAR (128),
    route_total_distance DOUBLE
);
CREATE TABLE milestone (
    milestone_id INTEGER NOT NULL PRIMARY KEY,
    continent_id INTEGER,
    route_id     INTEGER,
    name         VARCHAR (128),
    description  TEXT,
    latitude     DOUBLE,
    longitude    DOUBLE,
    distance     DOUBLE,
    played       INTEGER DEFAULT 0
);
CREATE TABLE user_route (
    user_route_id    INTEGER NOT NULL PRIMARY KEY,
    user_id          INTEGER,
    route_id         INTEGER,
    route_name       VARCHAR (128),
    start_date       VARCHAR (32),
    end_date         VARCHAR (32),
    route_distance   DOUBLE,
    distance_covered DOUBLE,
    status           INTEGER
);
CREATE TABLE real_trail (
    real_trail_id INTEGER NOT NULL PRIMARY KEY,
    trail_name    VARCHAR (128),
    travel_mode   INTEGER,
    user_id       INTEGER,
    user_route_id INTEGER,
    route_name    VARCHAR (128),
    route_id      INTEGER,
    date          VARCHAR (32),
    dist_covered  DOUBLE,
    legs          TEXT,
    time          VARCHAR (32),
    duration      INTEGER,
    photo_count   INTEGER
);
CREATE TABLE real_trail_cache (
    real_trail_id      INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    trail_name         VARCHAR (128),
    travel_mode        INTEGER,
    user_id            INTEGER,
    user_route_id      INTEGER,
    route_name         VARCHAR (128),
    route_id           INTEGER,
    date               VARCHAR (32),
    dist_covered       DOUBLE,
    legs               TEXT,
    time               VARCHAR (32),
    duration           INTEGER,
    photo_count        INTEGER,
    photo_reference_id VARCHAR (64),
    complete           INTEGER DEFAULT 0
);
CREATE TABLE trail_photo (
    trail_photo_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    user_id        INTEGER,
    trail_id       INTEGER,
    name           VARCHAR (128),
    date           VARCHAR (32),
    latitude       DOUBLE,
    longitude      DOUBLE,
    file_name      VARCHAR (256),
    reference_id   VARCHAR (64)
);
CREATE TABLE user_stats (
    user_id          INTEGER NOT NULL PRIMARY KEY,
    walking_distance DOUBLE DEFAULT 0,
    walking_duration INTEGER DEFAULT 0,
    running_distance DOUBLE DEFAULT 0,
    running_duration INTEGER DEFAULT 0,
    cycling_distance DOUBLE DEFAULT 0,
    cycling_duration INTEGER DEFAULT 0,
    driving_distance DOUBLE DEFAULT 0,
    driving_duration INTEGER DEFAULT 0
);
CREATE TABLE log_data (
    log_id      INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
    time        VARCHAR (32),
    class_name  VARCHAR (128),
    method_name VARCHAR (128),
    info        TEXT
);
CREATE TABLE shared_pref (
    pref_key   VARCHAR (128),
    pref_value TEXT
);
