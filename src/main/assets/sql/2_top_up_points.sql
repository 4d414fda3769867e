-- Places to top up an Oyster card, with the geohash of their position.
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Bridge Street News', '12 Bridge Street, London', 'SW1A 2JR', 51.50105, -0.12420, 'gcpuvpmx3gtc');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Parliament Street Newsagent', '40 Parliament Street, London', 'SW1A 2NH', 51.50270, -0.12620, 'gcpuvpu0gr4k');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Westminster Food and Wine', '3 Great George Street, London', 'SW1P 3AE', 51.49940, -0.12700, 'gcpuvp5t8xvz');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Broadway Convenience Store', '21 Broadway, London', 'SW1H 0BH', 51.49890, -0.13120, 'gcpuvp06yff0');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Westminster Station Kiosk', 'Bridge Street, London', 'SW1A 2JR', 51.50070, -0.12460, 'gcpuvpmm2d79');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Whitehall Newsagent', '55 Whitehall, London', 'SW1A 2BX', 51.50520, -0.12590, 'gcpvj0hrd34j');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Marsham Street Stores', '18 Marsham Street, London', 'SW1P 4JU', 51.49550, -0.13000, 'gcpuvn3r4bby');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Victoria Street Food and Wine', '130 Victoria Street, London', 'SW1E 5LA', 51.49750, -0.13570, 'gcpuuyv4tvy9');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Pancras Road News', '7 Pancras Road, London', 'N1C 4AG', 51.53100, -0.12400, 'gcpvjhvtyddu');
INSERT INTO pointsTable (name, address, postcode, latitude, longitude, geohash) VALUES ('Bishopsgate Newsagent', '190 Bishopsgate, London', 'EC2M 4NR', 51.51780, -0.08170, 'gcpvn4s8bmbp');
