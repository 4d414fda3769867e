CREATE TABLE oysterTable (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    isEditing INTEGER NOT NULL DEFAULT 0,
    cardAlias TEXT,
    cardNumber TEXT NOT NULL UNIQUE,
    cardBalance TEXT,
    isDefault INTEGER NOT NULL DEFAULT 0,
    position INTEGER,
    lastUpdated TEXT,
    hasAlarm INTEGER NOT NULL DEFAULT 0,
    alarmAmount TEXT
);

CREATE TABLE pointsTable (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL,
    address TEXT,
    postcode TEXT,
    latitude DOUBLE,
    longitude DOUBLE,
    geohash TEXT
);
