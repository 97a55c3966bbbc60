-- Demo data of the office SQL Server's stand-in, for the start command
INSERT INTO dbo.klients (key_m, key_kl, name_m, name_kl, misam, mobile, tel2, city, key_rl, key_rg, key_kt2, shen_my, shen_srv)
    VALUES (20010, '01001', 'მარკეტი ნიკო', 'შპს ნიკო', 'რუსთაველის 5', '555000111', '', 'ქუთაისი', 2, 1, 1, '', '');
INSERT INTO dbo.valebi VALUES (20010, 1, 20, 2, 2, 0);
INSERT INTO dbo.pr_jg VALUES (1, 'სასმელი', 1, 1);
INSERT INTO dbo.goods_dg VALUES (1, 'ძირითადი', 1, 1);
INSERT INTO dbo.momc_kt2 VALUES (1, 'market', 'მარკეტი');
INSERT INTO dbo.mxare VALUES (1, 'იმერეთი');
INSERT INTO dbo.region VALUES (1, 1, 'ქუთაისი', 1);
INSERT INTO dbo.mtavari (zd_id, key_rl, date, zd_nom, name_rl, real_tp, car_nom1, drv1_SN, misam, key_sk, drv1_nm)
    VALUES (1, 2, DATE '2026-12-01', 'ST-1', 'რეალიზატორი 2', 1, 'AA-001-AA', '01001001001', 'საწყობი', 3, 'გიორგი');
INSERT INTO dbo.goods (key_p, BAR_CODE, W_NAME, PRICE, ert_kd, ert, dbg_tp) VALUES (1, '4860001', 'წყალი 1ლ', 1.2, 1, 'ცალი', 0);
INSERT INTO dbo.qseli (ID, key_rl, key_p, raod, prise1, prise2) VALUES (0, 2, 1, 50, 1, 1.2), (0, 3, 1, 500, 1, 1.2);
