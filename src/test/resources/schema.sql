DROP TABLE IF EXISTS purchase, patterns, strong, quoted, extra CASCADE;
DROP TABLE IF EXISTS customer CASCADE;
DROP TABLE IF EXISTS city CASCADE;
CREATE TABLE city (cityname VARCHAR(20) PRIMARY KEY, region VARCHAR(20));
CREATE TABLE customer (cid INTEGER PRIMARY KEY, name VARCHAR(20), city VARCHAR(20) REFERENCES city(cityname));
CREATE TABLE purchase (pid INTEGER PRIMARY KEY, cid INTEGER REFERENCES customer(cid), item VARCHAR(20), price INTEGER, color VARCHAR(10));
INSERT INTO city VALUES ('Rome','Lazio'),('Pisa','Tuscany');
INSERT INTO customer VALUES (1,'Anna','Rome'),(2,'Bruno','Pisa'),(3,'Carla','Rome'),(4,'Dario','Pisa');
INSERT INTO purchase VALUES
 (1,1,'bread',2,'white'),(2,1,'milk',1,'white'),(3,1,'wine',9,'red'),
 (4,2,'bread',2,'white'),(5,2,'milk',1,'white'),
 (6,3,'bread',2,'white'),(7,3,'wine',9,'red'),(8,3,'cheese',5,'yellow'),
 (9,4,'bread',2,'white'),(10,4,'milk',1,'white'),(11,4,'cheese',5,'yellow');
