-- Tables of the office web service's stand-in (FoxPro-style office data)
CREATE TABLE IF NOT EXISTS users (su VARCHAR(50), sp VARCHAR(50), key_rl INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS region (key_rg INT PRIMARY KEY, name VARCHAR(50));
CREATE TABLE IF NOT EXISTS momcod (key_m INT PRIMARY KEY, key_kl VARCHAR(15), name VARCHAR(100), misam VARCHAR(100),
    key_rg INT, key_rl INT, kat1 INT DEFAULT 0);
-- zedd: waybills; tanxa_2 their amount, tanxa what was paid, tmp 1 for a temporary one
CREATE TABLE IF NOT EXISTS zedd (key_zd INT PRIMARY KEY, key_mk INT, key_rl INT, date DATE, oper INT, tanxa DECIMAL(12,2) DEFAULT 0,
    tanxa_2 DECIMAL(12,2) DEFAULT 0, rsge BIGINT DEFAULT 0, key_dg INT DEFAULT 1, promo INT DEFAULT 0, stat_rs INT DEFAULT 0, tmp INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS invent_gr (key_gr INT PRIMARY KEY, key_tp INT, name VARCHAR(50));
CREATE TABLE IF NOT EXISTS tanamsh (key_t INT PRIMARY KEY, key_k INT, name VARCHAR(50), pirad_nom VARCHAR(11), enb1 BOOLEAN, firmis BOOLEAN);
CREATE TABLE IF NOT EXISTS manq (key_mn INT PRIMARY KEY, nomeri VARCHAR(15), enb1 BOOLEAN, firmis BOOLEAN);
CREATE TABLE IF NOT EXISTS inv_sia (key_i INT PRIMARY KEY, inv_nom VARCHAR(30), key_gr INT, upd_vl INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS inv_baza (id INT AUTO_INCREMENT PRIMARY KEY, key_i INT, key_gm INT, key_mk INT, key_md INT, key_mn INT,
    date DATE, atv_rs1 INT);
CREATE TABLE IF NOT EXISTS saqoneli (key_p INT PRIMARY KEY, bar_kod VARCHAR(30), name VARCHAR(100));
-- qseli: waybill lines; nashti is the van's stock of the goods after the line
CREATE TABLE IF NOT EXISTS qseli (key_chq INT AUTO_INCREMENT PRIMARY KEY, key_zd INT, key_p INT, raod DECIMAL(12,3),
    prise2 DECIMAL(12,2), tanxa_2 DECIMAL(12,2), nashti DECIMAL(12,3) DEFAULT 0);
