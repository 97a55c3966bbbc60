-- Tables of the revenue service waybill web service's stand-in
CREATE TABLE IF NOT EXISTS users (su VARCHAR(50), sp VARCHAR(50));
CREATE TABLE IF NOT EXISTS taxpayers (tin VARCHAR(11) PRIMARY KEY, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS units (id INT PRIMARY KEY, name VARCHAR(35));
CREATE TABLE IF NOT EXISTS error_codes (id INT PRIMARY KEY, text VARCHAR(250), type INT);
