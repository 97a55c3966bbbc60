-- Demo data of the office web service's stand-in, for the start command
INSERT INTO users VALUES ('demo:206322102', 'demo123', 2);
INSERT INTO region VALUES (1, 'ქუთაისი');
INSERT INTO momcod VALUES (100, '01001', 'მარკეტი ნიკო', 'რუსთაველის 5', 1, 2, 0), (101, '01001', 'მარკეტი ნიკო 2', 'წერეთლის 9', 1, 2, 0);
INSERT INTO zedd (key_zd, key_mk, key_rl, date, oper, tanxa, tanxa_2) VALUES (1, 100, 2, DATE '2026-12-01', 1, 100, 120),
    (2, 101, 2, DATE '2026-12-02', 11, 80, 80);
INSERT INTO saqoneli VALUES (1, '4860001', 'წყალი 1ლ');
INSERT INTO qseli (key_zd, key_p, raod, prise2, tanxa_2, nashti) VALUES (1, 1, 100, 1.2, 120, 40), (2, 1, 50, 1.6, 80, 0);
INSERT INTO invent_gr VALUES (1, 1, 'მაცივარი'), (2, 1, 'თარო');
INSERT INTO tanamsh VALUES (1, 7, 'გიორგი', '01001001001', TRUE, TRUE);
INSERT INTO manq VALUES (1, 'AA-001-AA', TRUE, TRUE);
INSERT INTO inv_sia VALUES (5, 'INV-5', 1, 0);
INSERT INTO inv_baza (key_i, key_gm, key_mk, key_md, key_mn, date, atv_rs1) VALUES (5, 0, 100, 1, 1, DATE '2026-11-20', 0);
