-- The tables the loggers write, in the column order of their inserts. Tables written through
-- insertSQL(name, width) lead with an auto-increment id; mcap_worlds and mcap_players have none.
-- Every event and frame table starts with the LogItem columns: time, full world time, time of
-- day, world UID and x, y, z.

CREATE TABLE IF NOT EXISTS mcap_worlds (
    world_uid VARCHAR(36) NOT NULL PRIMARY KEY,
    created DATETIME,
    modified DATETIME,
    world_name VARCHAR(64),
    environment VARCHAR(16),
    world_type VARCHAR(16),
    seed BIGINT,
    difficulty VARCHAR(16),
    pvp BOOLEAN,
    sea_level INT,
    spawn_x INT,
    spawn_y INT,
    spawn_z INT
);

CREATE TABLE IF NOT EXISTS mcap_world_events (
    event_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x INT,
    y INT,
    z INT,
    event_type VARCHAR(32),
    note VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mcap_players (
    player_uid VARCHAR(36) NOT NULL PRIMARY KEY,
    created DATETIME,
    modified DATETIME,
    player_name VARCHAR(64),
    spawn_x INT,
    spawn_y INT,
    spawn_z INT
);

CREATE TABLE IF NOT EXISTS mcap_player_events (
    event_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x DOUBLE,
    y DOUBLE,
    z DOUBLE,
    event_type VARCHAR(32),
    player_uid VARCHAR(36),
    note VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mcap_player_frames (
    frame_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x DOUBLE,
    y DOUBLE,
    z DOUBLE,
    player_uid VARCHAR(36),
    health DOUBLE,
    food INT,
    saturation FLOAT,
    exhaustion FLOAT,
    air INT,
    level INT,
    exp FLOAT,
    sneaking BOOLEAN,
    sprinting BOOLEAN,
    flying BOOLEAN,
    sleeping BOOLEAN,
    in_vehicle BOOLEAN,
    reason VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS mcap_player_chat (
    chat_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x DOUBLE,
    y DOUBLE,
    z DOUBLE,
    event_type VARCHAR(32),
    player_uid VARCHAR(36),
    text TEXT
);

CREATE TABLE IF NOT EXISTS mcap_entity_frames (
    frame_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x DOUBLE,
    y DOUBLE,
    z DOUBLE,
    entity_uid VARCHAR(36),
    entity_type VARCHAR(32),
    health DOUBLE
);

CREATE TABLE IF NOT EXISTS mcap_entity_events (
    event_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x DOUBLE,
    y DOUBLE,
    z DOUBLE,
    event_type VARCHAR(32),
    entity_uid VARCHAR(36),
    note VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mcap_item_frames (
    frame_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x DOUBLE,
    y DOUBLE,
    z DOUBLE,
    item_uid VARCHAR(36),
    item_type VARCHAR(32),
    amount INT
);

CREATE TABLE IF NOT EXISTS mcap_item_events (
    event_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    time DATETIME,
    world_time BIGINT,
    day_time BIGINT,
    world_uid VARCHAR(36),
    x DOUBLE,
    y DOUBLE,
    z DOUBLE,
    event_type VARCHAR(32),
    player_uid VARCHAR(36),
    item_type VARCHAR(32),
    amount INT
);
