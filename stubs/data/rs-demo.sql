-- Demo data of the revenue service waybill web service's stand-in, for the start command
INSERT INTO users VALUES ('demo:206322102', 'demo123');
INSERT INTO taxpayers VALUES ('01001001001', 'გიორგი ბერიძე'), ('206322102', 'შპს დისტრიბუცია');
INSERT INTO units VALUES (1, 'ცალი'), (2, 'კგ'), (99, 'სხვა');
INSERT INTO error_codes VALUES (-1, 'მომხმარებელი არ არის', 1), (-100, 'საიდენტიფიკაციო კოდი არასწორია', 1);
