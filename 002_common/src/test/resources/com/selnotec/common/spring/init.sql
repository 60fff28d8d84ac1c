CREATE TABLE app_version (version VARCHAR(20));
INSERT INTO app_version (version) VALUES ('1.0');
