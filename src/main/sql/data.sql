-- Sample phrase data: the build turns this into the SQLite asset src/main/assets/data.sql.
-- Only the tables and columns the app reads. Tags: A<n> top categories, B<n>, C<n> subcategories
-- of A<n>; isword 1 marks word categories.

CREATE TABLE categories (_id INTEGER PRIMARY KEY, tag TEXT, value TEXT, isword INTEGER, lang TEXT);
CREATE TABLE groups (_id INTEGER PRIMARY KEY, tag TEXT, value TEXT, lang TEXT);
CREATE TABLE phrases (_id INTEGER PRIMARY KEY, category_tag TEXT, subid INTEGER, twin INTEGER,
  type INTEGER, pro INTEGER, target TEXT, target_1 TEXT, target_2 TEXT, variable TEXT, special TEXT);
CREATE TABLE sources (_id INTEGER PRIMARY KEY, phrase_id INTEGER, lang TEXT, value TEXT);
CREATE TABLE infos (_id INTEGER PRIMARY KEY, category_tag TEXT, subid INTEGER, lang TEXT, value TEXT);
CREATE TABLE group_phrases (_id INTEGER PRIMARY KEY, group_tag TEXT, category_tag TEXT, subid INTEGER);
CREATE TABLE answers (_id INTEGER PRIMARY KEY, base_cat_tag TEXT, base_subid INTEGER,
  answer_cat_tag TEXT, answer_subid INTEGER);
CREATE TABLE stimuli (_id INTEGER PRIMARY KEY, base_cat_tag TEXT, base_subid INTEGER,
  stimul_cat_tag TEXT, stimul_subid INTEGER);

INSERT INTO categories VALUES
  (1, 'A30', 'Getting around', 0, 'en'),
  (2, 'A31', 'Shopping', 0, 'en'),
  (3, 'A3', 'Eating out', 0, 'en'),
  (4, 'B3', 'Ordering', 0, 'en'),
  (5, 'C3', 'Paying', 0, 'en'),
  (6, 'A32', 'Numbers', 1, 'en'),
  (7, 'A33', 'Colours', 1, 'en'),
  (8, 'A34', 'Food', 1, 'en'),
  (9, 'A35', 'Days', 1, 'en');

-- twin: _id of the phrase with the same Japanese, whose sound it shares
INSERT INTO phrases VALUES
  (1, 'A30', 0, 0, 0, 0, '駅はどこですか？', 'eki wa doko desu ka', 'えきはどこですか', NULL, NULL),
  (2, 'A30', 1, 0, 2, 0, 'まっすぐです。', 'massugu desu', 'まっすぐです', NULL, NULL),
  (3, 'A30', 2, 0, 1, 0, 'いくらですか？', 'ikura desu ka', 'いくらですか', NULL, NULL),
  (4, 'A30', 3, 0, 0, 0, 'ありがとうございます。', 'arigatou gozaimasu', 'ありがとうございます', NULL, NULL),
  (5, 'A30', 5, 0, 1, 0, '助けて！', 'tasukete', 'たすけて', NULL, NULL),
  (6, 'A30', 6, 0, 1, 0, '医者を呼んでください。', 'isha o yonde kudasai', 'いしゃをよんでください', NULL, NULL),
  (7, 'A31', 0, 0, 1, 1, '別のサイズはありますか？', 'betsu no saizu wa arimasu ka', 'べつのさいずはありますか', NULL, NULL),
  (8, 'A31', 1, 0, 1, 1, '試着してもいいですか？', 'shichaku shite mo ii desu ka', 'しちゃくしてもいいですか', NULL, NULL),
  (9, 'B3', 0, 0, 1, 0, '二人です。', 'futari desu', 'ふたりです', NULL, NULL),
  (10, 'B3', 1, 0, 1, 0, 'メニューをください。', 'menyuu o kudasai', 'めにゅーをください', NULL, NULL),
  (11, 'B3', 2, 0, 1, 1, 'おすすめは何ですか？', 'osusume wa nan desu ka', 'おすすめはなんですか', NULL, NULL),
  (12, 'B3', 7, 0, 1, 0, 'お水をください。', 'omizu o kudasai', 'おみずをください', NULL, NULL),
  (13, 'C3', 0, 0, 1, 0, 'お会計をお願いします。', 'okaikei o onegai shimasu', 'おかいけいをおねがいします', NULL, NULL),
  (14, 'C3', 2, 0, 1, 1, 'カードで払えますか？', 'kaado de haraemasu ka', 'かーどではらえますか', NULL, NULL),
  (15, 'C3', 6, 4, 0, 0, 'ありがとうございます。', 'arigatou gozaimasu', 'ありがとうございます', NULL, NULL),
  (16, 'A32', 0, 0, 0, 0, '一', 'ichi', 'いち', NULL, NULL),
  (17, 'A32', 1, 0, 0, 0, '二', 'ni', 'に', NULL, NULL),
  (18, 'A32', 2, 0, 0, 1, '三', 'san', 'さん', NULL, NULL),
  (19, 'A33', 0, 0, 0, 0, '赤', 'aka', 'あか', NULL, NULL),
  (20, 'A33', 1, 0, 0, 0, '青', 'ao', 'あお', NULL, NULL),
  (21, 'A34', 0, 0, 0, 0, 'ご飯', 'gohan', 'ごはん', NULL, NULL),
  (22, 'A34', 1, 0, 0, 0, '魚', 'sakana', 'さかな', NULL, NULL),
  (23, 'A34', 2, 0, 0, 0, '寿司', 'sushi', 'すし', NULL, NULL),
  (24, 'A35', 0, 0, 0, 0, '今日', 'kyou', 'きょう', NULL, NULL),
  (25, 'A35', 1, 0, 0, 0, '明日', 'ashita', 'あした', NULL, NULL);

INSERT INTO sources (phrase_id, lang, value) VALUES
  (1, 'en', 'Where is the station?'),
  (2, 'en', 'It is straight ahead.'),
  (3, 'en', 'How much is it?'),
  (4, 'en', 'Thank you.'),
  (5, 'en', 'Help!'),
  (6, 'en', 'Please call a doctor.'),
  (7, 'en', 'Do you have another size?'),
  (8, 'en', 'May I try it on?'),
  (9, 'en', 'A table for two, please.'),
  (10, 'en', 'The menu, please.'),
  (11, 'en', 'What do you recommend?'),
  (12, 'en', 'Water, please.'),
  (13, 'en', 'The bill, please.'),
  (14, 'en', 'Can I pay by card?'),
  (15, 'en', 'Thank you.'),
  (16, 'en', 'one'),
  (17, 'en', 'two'),
  (18, 'en', 'three'),
  (19, 'en', 'red'),
  (20, 'en', 'blue'),
  (21, 'en', 'rice'),
  (22, 'en', 'fish'),
  (23, 'en', 'sushi'),
  (24, 'en', 'today'),
  (25, 'en', 'tomorrow');

INSERT INTO infos (category_tag, subid, lang, value) VALUES
  ('A30', 1, 'en', 'Often said with a hand pointing the way.'),
  ('B3', 7, 'en', 'Water or tea is usually served free of charge.');

INSERT INTO groups VALUES
  (1, 'QUICK', 'Quick phrases', 'en'),
  (2, 'GEMERGENCY', 'Emergency', 'en'),
  (3, 'MUST', 'Must-know phrases', 'en'),
  (4, 'MUST1', 'Polite', 'en'),
  (5, 'MUST2', 'Asking', 'en'),
  (6, 'MUST3', 'Eating', 'en'),
  (7, 'MUST4', 'Counting', 'en'),
  (8, 'MUST5', 'Trouble', 'en');

INSERT INTO group_phrases (group_tag, category_tag, subid) VALUES
  ('QUICK', 'A30', 0), ('QUICK', 'A30', 2), ('QUICK', 'A30', 3), ('QUICK', 'B3', 1),
  ('QUICK', 'B3', 7), ('QUICK', 'C3', 0), ('QUICK', 'A32', 0),
  ('GEMERGENCY', 'A30', 5), ('GEMERGENCY', 'A30', 6),
  ('MUST', 'A30', 3),
  ('MUST1', 'A30', 3), ('MUST1', 'C3', 0),
  ('MUST2', 'A30', 0), ('MUST2', 'A30', 2), ('MUST2', 'B3', 1),
  ('MUST3', 'B3', 1), ('MUST3', 'B3', 7), ('MUST3', 'C3', 0),
  ('MUST4', 'A32', 0), ('MUST4', 'A32', 1),
  ('MUST5', 'A30', 5), ('MUST5', 'A30', 6);

INSERT INTO answers (base_cat_tag, base_subid, answer_cat_tag, answer_subid) VALUES
  ('A30', 0, 'A30', 1);

INSERT INTO stimuli (base_cat_tag, base_subid, stimul_cat_tag, stimul_subid) VALUES
  ('A30', 1, 'A30', 0);
