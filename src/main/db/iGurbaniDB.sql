-- Source of the packaged scripture database assets/iGurbaniDB.sqlite (version 4), built by
-- tools/makedb.sh with the sqlite3 CLI. The app only reads this file: every table and view below is
-- named by the queries in utilities/DatabaseManager.kt and res/values/sql.xml.
-- The rows are small made-up samples, not a copy of any published text. Gurmukhi is written in the
-- ASCII encoding of the app's font (fonts/GURAKH_H.otf), the same letters the on-screen keyboards
-- type (iGGurmukhiKeyboard: a A e s h k K g G ... ; vowel signs w i I u U y Y o O M N; ] = end mark;
-- ; and , are pause marks that Utils.cleanGurmukhi removes for display).
-- first_letters_start holds the first letter of every word of a line (a leading i, the vowel sign
-- written before its letter, is skipped): search mode 0 globs it with "text*", mode 1 with "*text*".
-- Every queried filter column is a plain INTEGER column, also through the views, because the app
-- binds every value as text (ang = '14' only matches a column with INTEGER affinity).

BEGIN;

-- ---------- tables ----------

-- Source ids are fixed by the code: 1-7 in IGShabadDisplayActivity.getShabadInfo and the positions
-- of R.array.search_source_array (position = source_id).
CREATE TABLE sources (
  id          INTEGER PRIMARY KEY,
  name        TEXT,
  name_short  TEXT
);

-- R.string.sectionNames: the search screen binds the spinner position as section_id, so the ids run
-- 1..50 in row order. Positions 48-50 never bind a section_id: DatabaseManager.searchVerseQuery turns
-- them into source_id in (2,3), source_id = 5 and source_id = 6, so those three rows name whole sources.
CREATE TABLE sections (
  id             INTEGER PRIMARY KEY,
  source_id      INTEGER,
  name           TEXT NOT NULL,
  name_gurmukhi  TEXT
);

CREATE TABLE subsections (
  id             INTEGER PRIMARY KEY,
  section_id     INTEGER,
  name           TEXT,
  name_gurmukhi  TEXT
);

-- R.string.writerNames: the writer spinner position is bound as writer_id, so the ids run 1..N.
CREATE TABLE writers (
  id             INTEGER PRIMARY KEY,
  name           TEXT NOT NULL,
  name_gurmukhi  TEXT
);

-- Shabad ids give the reading order inside a source (previous/next in v_shabads).
CREATE TABLE shabads (
  id             INTEGER PRIMARY KEY,
  uid            TEXT NOT NULL UNIQUE,
  source_id      INTEGER NOT NULL,
  section_id     INTEGER,
  subsection_id  INTEGER,
  writer_id      INTEGER
);

-- Verse ids give the reading order (search results are ordered by source_id, id).
CREATE TABLE verses (
  id                   INTEGER PRIMARY KEY,
  uid                  TEXT NOT NULL UNIQUE,
  shabad_id            INTEGER NOT NULL,
  line                 INTEGER,
  ang                  INTEGER NOT NULL,
  gurmukhi             TEXT NOT NULL,
  first_letters_start  TEXT,
  transliteration      TEXT,
  ssk_english          TEXT,
  bms_english          TEXT,
  sggs_darpan_1        TEXT,
  sggs_darpan_2        TEXT,
  sggs_darpan_3        TEXT,
  bms_punjabi          TEXT,
  faridkot_teeka_1     TEXT,
  faridkot_teeka_2     TEXT,
  faridkot_teeka_3     TEXT,
  sant_hari_singh_1    TEXT,
  sant_hari_singh_2    TEXT,
  sant_hari_singh_3    TEXT
);
CREATE INDEX verses_shabad_id ON verses(shabad_id);

-- Legacy (v1) verse id -> current verse uid, for favorites/history saved by old versions.
CREATE TABLE verses_v1_uid_mappings (
  id   INTEGER PRIMARY KEY,
  uid  TEXT NOT NULL
);

-- Search mode 4: ssk_english MATCH ? order by rank (rank is an FTS5 column).
CREATE VIRTUAL TABLE ig_sqlite_fts_translations USING fts5(uid UNINDEXED, ssk_english);

-- Banis read from this database (bani id >= 13, IGShabadDisplayActivity). DatabaseManager.gutkaSectionsQuery
-- binds a menu id to bani_section_id, so bani_section_id holds the menu id.
CREATE TABLE banisections (
  id               INTEGER PRIMARY KEY,
  uid              TEXT,
  bani_menu_id     INTEGER,
  bani_section_id  INTEGER,
  name             TEXT,
  name_gurmukhi    TEXT
);

-- One row per line of a bani, in display order (id). A bani of more than 500 lines is shown one
-- bani_subsection_id at a time, stepping by 1, so its subsection ids must be consecutive.
CREATE TABLE bani_verses (
  id                  INTEGER PRIMARY KEY,
  bani_section_id     INTEGER NOT NULL,
  bani_subsection_id  INTEGER NOT NULL,
  verse_uid           TEXT NOT NULL
);

-- ---------- views ----------

-- Search, uid look-ups and verse loading. Column order: what SearchVerse and ShabadVerse read.
CREATE VIEW v_verses AS
SELECT v.id, v.uid, v.shabad_id, s.uid AS shabad_uid, v.line, v.ang,
       s.source_id, s.section_id, sec.name AS section_name,
       s.subsection_id, sub.name AS subsection_name, sub.name_gurmukhi AS subsection_name_gurmukhi,
       s.writer_id, w.name AS writer_name,
       v.gurmukhi, v.first_letters_start, v.transliteration,
       v.ssk_english, v.bms_english,
       v.sggs_darpan_1, v.sggs_darpan_2, v.sggs_darpan_3, v.bms_punjabi,
       v.faridkot_teeka_1, v.faridkot_teeka_2, v.faridkot_teeka_3,
       v.sant_hari_singh_1, v.sant_hari_singh_2, v.sant_hari_singh_3
FROM verses v
JOIN shabads s            ON s.id = v.shabad_id
LEFT JOIN sections sec    ON sec.id = s.section_id
LEFT JOIN subsections sub ON sub.id = s.subsection_id
LEFT JOIN writers w       ON w.id = s.writer_id;

-- R.string.shabadMetadataQuerySql: one row per shabad, id and uid are the shabad's. ang is the
-- shabad's first ang (the app parses it as a number); prev_uid/next_uid are the neighbouring shabads
-- of the same source, '' at either end (the display only treats null or '' as "none").
CREATE VIEW v_shabads AS
SELECT s.id, s.uid,
       (SELECT min(v.ang) FROM verses v WHERE v.shabad_id = s.id) AS ang,
       coalesce((SELECT p.uid FROM shabads p WHERE p.source_id = s.source_id AND p.id < s.id
                 ORDER BY p.id DESC LIMIT 1), '') AS prev_uid,
       coalesce((SELECT n.uid FROM shabads n WHERE n.source_id = s.source_id AND n.id > s.id
                 ORDER BY n.id LIMIT 1), '') AS next_uid,
       s.source_id, src.name AS source_name, src.name_short AS source_name_short,
       s.section_id, sec.name AS section_name, sec.name_gurmukhi AS section_name_gurmukhi,
       s.subsection_id, sub.name AS subsection_name, sub.name_gurmukhi AS subsection_name_gurmukhi,
       s.writer_id, w.name AS writer_name, w.name_gurmukhi AS writer_name_gurmukhi
FROM shabads s
LEFT JOIN sources src     ON src.id = s.source_id
LEFT JOIN sections sec    ON sec.id = s.section_id
LEFT JOIN subsections sub ON sub.id = s.subsection_id
LEFT JOIN writers w       ON w.id = s.writer_id;

-- DatabaseManager.baniDataQuery: "select * from v_bani_verses where bani_section_id = ?", read by
-- GutkaVerseDTO. Ordered by part, then line: the display takes the first and last rows' part ids.
CREATE VIEW v_bani_verses AS
SELECT bv.id, bv.verse_uid, bv.bani_section_id, bv.bani_subsection_id,
       v.gurmukhi, v.transliteration, v.ssk_english, v.bms_english,
       v.sggs_darpan_1, v.sggs_darpan_2, v.sggs_darpan_3, v.bms_punjabi,
       v.faridkot_teeka_1, v.faridkot_teeka_2, v.faridkot_teeka_3,
       v.sant_hari_singh_1, v.sant_hari_singh_2, v.sant_hari_singh_3
FROM bani_verses bv JOIN verses v ON v.uid = bv.verse_uid
ORDER BY bv.bani_section_id, bv.bani_subsection_id, bv.id;

-- ---------- sample rows ----------

INSERT INTO sources (id, name, name_short) VALUES
  (1, 'Sri Guru Granth Sahib Ji', 'SGGS'),
  (2, 'Sri Dasam Granth Sahib Ji', 'DG'),
  (3, 'Other Dasam Bani', 'ODB'),
  (4, 'Sri Sarbloh Granth Sahib Ji', 'SSG'),
  (5, 'Bhai Gurdas Ji', 'BGV'),
  (6, 'Bhai Nand Lal Ji', 'BNL'),
  (7, 'Rehatnamey', 'RN');

INSERT INTO sections (id, source_id, name, name_gurmukhi) VALUES
  (1, 1, 'Jap', 'jpu'),
  (2, 1, 'So Dar', 'so dru'),
  (3, 1, 'So Purakh', 'so purKu'),
  (4, 1, 'Sohila', 'soihlw'),
  (5, 1, 'Sri Raag', 'isrIrwgu'),
  (6, 1, 'Majh', 'mwJ'),
  (7, 1, 'Gauri', 'gauVI'),
  (8, 1, 'Asa', 'Awsw'),
  (9, 1, 'Gujri', 'gUjrI'),
  (10, 1, 'Devgandhari', 'dyvgMDwrI'),
  (11, 1, 'Bihagra', 'ibhwgVw'),
  (12, 1, 'Vadhans', 'vfhMsu'),
  (13, 1, 'Sorath', 'soriT'),
  (14, 1, 'Dhanasri', 'DnwsrI'),
  (15, 1, 'Jaitsri', 'jYqsrI'),
  (16, 1, 'Todi', 'tofI'),
  (17, 1, 'Bairari', 'bYrwVI'),
  (18, 1, 'Tilang', 'iqlMg'),
  (19, 1, 'Suhi', 'sUhI'),
  (20, 1, 'Bilaval', 'iblwvlu'),
  (21, 1, 'Gond', 'goNf'),
  (22, 1, 'Ramkali', 'rwmklI'),
  (23, 1, 'Nat Narain', 'nt nwrwien'),
  (24, 1, 'Mali Gaura', 'mwlI gauVw'),
  (25, 1, 'Maru', 'mwrU'),
  (26, 1, 'Tukhari', 'quKwrI'),
  (27, 1, 'Kedara', 'kydwrw'),
  (28, 1, 'Bhairo', 'BYrau'),
  (29, 1, 'Basant', 'bsMqu'),
  (30, 1, 'Sarang', 'swrMg'),
  (31, 1, 'Malar', 'mlwr'),
  (32, 1, 'Kanra', 'kwnVw'),
  (33, 1, 'Kalyan', 'kilAwn'),
  (34, 1, 'Prabhati', 'pRBwqI'),
  (35, 1, 'Jaijavanti', 'jYjwvMqI'),
  (36, 1, 'Salok Sehskriti', 'slok sihskRqI'),
  (37, 1, 'Gatha', 'gwQw'),
  (38, 1, 'Phunhe', 'Puny'),
  (39, 1, 'Chaubole', 'cauboly'),
  (40, 1, 'Salok Kabir', 'slok kbIr'),
  (41, 1, 'Salok Farid', 'slok PrId'),
  (42, 1, 'Savaiye Mehla 5', 'svXy mhlw 5'),
  (43, 1, 'Savaiye Bhattan', 'svXy BtW'),
  (44, 1, 'Salok Vaaran Te Vadheek', 'slok vwrW qy vDIk'),
  (45, 1, 'Salok Mehla 9', 'slok mhlw 9'),
  (46, 1, 'Mundavani', 'muMdwvxI'),
  (47, 1, 'Raagmala', 'rwgmwlw'),
  (48, 2, 'Sri Dasam Granth Sahib', 'sRI dsm gRMQ swihb'),
  (49, 5, 'Vaaran Bhai Gurdas Ji', 'vwrW BweI gurdws jI'),
  (50, 6, 'Bhai Nand Lal Ji', 'BweI nMd lwl jI');

INSERT INTO subsections (id, section_id, name, name_gurmukhi) VALUES
  (1, 1, 'Pauri', 'pauVI'),
  (2, 5, 'Shabad', 'sbd'),
  (3, 7, 'Ashtapadi', 'AstpdI'),
  (4, 8, 'Shabad', 'sbd'),
  (5, 8, 'Vaar', 'vwr'),
  (6, 25, 'Solha', 'solhw'),
  (7, 48, 'Shabad', 'sbd'),
  (8, 49, 'Vaar 1', 'vwr 1'),
  (9, 50, 'Ghazal', 'gzl');

INSERT INTO writers (id, name, name_gurmukhi) VALUES
  (1, 'Guru Nanak Dev Ji', 'gurU nwnk dyv jI'),
  (2, 'Guru Angad Dev Ji', 'gurU AMgd dyv jI'),
  (3, 'Guru Amar Das Ji', 'gurU Amrdws jI'),
  (4, 'Guru Ram Das Ji', 'gurU rwmdws jI'),
  (5, 'Guru Arjan Dev Ji', 'gurU Arjn dyv jI'),
  (6, 'Guru Tegh Bahadur Ji', 'gurU qyg bhwdr jI'),
  (7, 'Guru Gobind Singh Ji', 'gurU goibMd isMG jI'),
  (8, 'Bhai Gurdas Ji', 'BweI gurdws jI'),
  (9, 'Bhai Nand Lal Ji', 'BweI nMd lwl jI');

-- Source 1 runs SH01, SH02, SH03, SH04, SH05..SH28 (the long bani, generated below), SH29:
-- SH01 has no previous shabad and SH29 no next one. Sources 2, 3, 5 and 6 have one shabad each.
INSERT INTO shabads (id, uid, source_id, section_id, subsection_id, writer_id) VALUES
  (1, 'SH01', 1, 1, 1, 1),
  (2, 'SH02', 1, 5, 2, 1),
  (3, 'SH03', 1, 7, 3, 5),
  (4, 'SH04', 1, 8, 4, 4),
  (29, 'SH29', 1, 25, 6, 3),
  (30, 'SH30', 2, 48, 7, 7),
  (31, 'SH31', 3, 48, 7, 7),
  (32, 'SH32', 5, 49, 8, 8),
  (33, 'SH33', 6, 50, 9, 9);

INSERT INTO verses (id, uid, shabad_id, line, ang, gurmukhi, first_letters_start, transliteration,
                    ssk_english, bms_english, sggs_darpan_1, bms_punjabi, faridkot_teeka_1, sant_hari_singh_1) VALUES
  (1, 'VS001', 1, 1, 1, 'sc nwmu; sdw scu hY ]', 'snssh', 'sach naam sadaa sach hai',
      'The True Name is true forever.', 'True is the Name, for ever true.', 'sc nwmu sdw sc hY [', 'sc nwm sdw sc hY [', 'sc nwm sdw sc hY [', 'sc nwmu sdw sc hY [+++NEWLINE+++sdw sc ]'),
  (2, 'VS002', 1, 2, 1, 'gur pRswid; jpu mn myry ]', 'gpjmm', 'gur prasaad jap man mere',
      'By the Guru''s grace, chant, O my mind.', 'O my mind, chant by the grace of the Guru.', 'gur dI ikrpw nwl jpu [', 'gur dI ikrpw nwl jp [', NULL, NULL),
  (3, 'VS003', 1, 3, 2, 'hir nwmu iDAweIAY; idn rwiq ]1]', 'hnDdr', 'har naam dhiaaeeai din raat',
      'Meditate on the Name, day and night.', 'Dwell on the Name by day and by night.', NULL, NULL, NULL, NULL),
  (4, 'VS004', 2, 1, 14, 'mn ry; pRBu ismrhu sdw ]', 'mrpss', 'man re prabh simarahu sadaa',
      'O mind, remember God always.', NULL, NULL, NULL, NULL, NULL),
  (5, 'VS005', 2, 2, 14, 'jl mih mIn ijau; pRIiq kir ]', 'jmmjpk', 'jal meh meen jio preet kar',
      'Love Him as the fish loves the water.', NULL, NULL, NULL, NULL, NULL),
  (6, 'VS006', 2, 3, 15, 'nwnk nwm ibnu; sB dUjw ]2]', 'nnbsd', 'naanak naam bin sabh doojaa',
      'Says Nanak, without the Name all else is secondary.', NULL, NULL, NULL, NULL, NULL),
  (7, 'VS007', 3, 1, 262, 'suKu shju AwnMdu; Gr mih ]', 'ssAGm', 'sukh sahaj aanand ghar meh',
      'Peace, poise and bliss are within the home.', NULL, NULL, NULL, NULL, NULL),
  (8, 'VS008', 3, 2, 262, 'ismrau ismir ismir; suKu pwvau ]', 'ssssp', 'simarau simar simar sukh paavau',
      'I remember Him, and remembering Him I find peace.', NULL, NULL, NULL, NULL, NULL),
  (9, 'VS009', 3, 3, 262, 'klI klys; qn mwih imtwvau ]', 'kkqmm', 'kalee kales tan maahi mitaavau',
      'Strife and sorrow of the body are erased.', NULL, NULL, NULL, NULL, NULL),
  (10, 'VS010', 3, 4, 262, 'pRB kI ausqiq; krhu sMq mIq ]', 'pkaksm', 'prabh kee usatat karahu sant meet',
      'Praise God, O saintly friends.', NULL, NULL, NULL, NULL, NULL),
  (11, 'VS011', 3, 5, 262, 'swvDwn; eykwgr cIq ]', 'sec', 'saavadhaan ekaagar cheet',
      'With an attentive and focused mind.', NULL, NULL, NULL, NULL, NULL),
  (12, 'VS012', 3, 6, 263, 'Gt Gt AMqir; eyko soeI ]', 'GGAes', 'ghat ghat antar eko soee',
      'The One dwells deep within every heart.', NULL, NULL, NULL, NULL, NULL),
  (13, 'VS013', 3, 7, 263, 'iqsu ibnu dUjw; Avru n koeI ]', 'qbdAnk', 'tis bin doojaa avar na koee',
      'Without Him there is no other at all.', NULL, NULL, NULL, NULL, NULL),
  (14, 'VS014', 3, 8, 263, 'nwnk nwmu jpq; suKu pweI ]3]', 'nnjsp', 'naanak naam japat sukh paaee',
      'Nanak, chanting the Name, peace is found.', NULL, NULL, NULL, NULL, NULL),
  (15, 'VS015', 4, 1, 350, 'hir kIrqu gwvhu; myry BweI ]', 'hkgmB', 'har keerat gaavahu mere bhaaee',
      'Sing the praises of the Lord, my brothers.', NULL, NULL, NULL, NULL, NULL),
  (16, 'VS016', 4, 2, 350, 'sMqn sMig imil; rMgu lweI ]', 'ssmrl', 'santan sang mil rang laaee',
      'Meet with the saints and be dyed in His love.', NULL, NULL, NULL, NULL, NULL),
  (17, 'VS017', 4, 3, 351, 'jo jo jpY; so inrmlu hoeI ]4]', 'jjjsnh', 'jo jo japai so niramal hoee',
      'Whoever chants becomes pure.', NULL, NULL, NULL, NULL, NULL),
  (618, 'VS618', 29, 1, 1000, 'scw swihbu; scu inAwau ]', 'sssn', 'sachaa saahib sach niaaau',
      'True is the Master, true is His justice.', NULL, NULL, NULL, NULL, NULL),
  (619, 'VS619', 29, 2, 1000, 'gurmuiK bUJY; eyku nwau ]5]', 'gben', 'guramukh boojhai ek naau',
      'The Gurmukh understands the One Name.', NULL, NULL, NULL, NULL, NULL),
  (620, 'VS620', 30, 1, 1, 'Akwl purK kI; rCw hmn kau ]', 'Apkrhk', 'akaal purakh kee rachhaa haman kau',
      'The Timeless Being is our protection.', NULL, NULL, NULL, NULL, NULL),
  (621, 'VS621', 30, 2, 1, 'sdw sdw; pRB rwKnhwr ]1]', 'sspr', 'sadaa sadaa prabh raakhanhaar',
      'For ever and ever God is the protector.', NULL, NULL, NULL, NULL, NULL),
  (622, 'VS622', 31, 1, 1, 'qyrw Bwxw; sdw ipAwrw ]1]', 'qBsp', 'teraa bhaanaa sadaa piaaraa',
      'Your will is always dear to me.', NULL, NULL, NULL, NULL, NULL),
  (623, 'VS623', 32, 1, 1, 'gur dIdwr; jgq auDwrw ]', 'gdja', 'gur deedaar jagat udhaaraa',
      'The sight of the Guru saves the world.', NULL, NULL, NULL, NULL, NULL),
  (624, 'VS624', 32, 2, 1, 'sbd suriq imil; pwr auqwrw ]1]', 'ssmpa', 'sabad surat mil paar utaaraa',
      'Joining the mind to the Word carries one across.', NULL, NULL, NULL, NULL, NULL),
  (625, 'VS625', 33, 1, 1, 'mn ipAwr dI; qWG rKy ]1]', 'mpdqr', 'man piaar dee taangh rakhe',
      'The mind keeps a longing for love.', NULL, NULL, NULL, NULL, NULL);

-- The long bani: 24 pauris (shabads SH05..SH28, Asa, Guru Nanak Dev Ji) of 25 lines each = 600
-- verses (ids 18..617), more than the display's 500-line split threshold.
WITH RECURSIVE n(i) AS (SELECT 5 UNION ALL SELECT i + 1 FROM n WHERE i < 28)
INSERT INTO shabads (id, uid, source_id, section_id, subsection_id, writer_id)
SELECT i, printf('SH%02d', i), 1, 8, 5, 1 FROM n;

WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 599)
INSERT INTO verses (id, uid, shabad_id, line, ang, gurmukhi, first_letters_start, transliteration, ssk_english)
SELECT 18 + i, printf('VS%03d', 18 + i), 5 + i / 25, i % 25 + 1, 462 + i / 50,
       'pauVI ' || (i / 25 + 1) || ' quk ' || (i % 25 + 1) || ' ]', 'pq',
       'paurree ' || (i / 25 + 1) || ' tuk ' || (i % 25 + 1),
       'Pauri ' || (i / 25 + 1) || ', line ' || (i % 25 + 1) || ' of the sample vaar.'
FROM n;

INSERT INTO ig_sqlite_fts_translations (uid, ssk_english) SELECT uid, ssk_english FROM verses;

INSERT INTO verses_v1_uid_mappings (id, uid) VALUES
  (1001, 'VS001'),
  (1002, 'VS002'),
  (1004, 'VS004'),
  (1007, 'VS007'),
  (1015, 'VS015'),
  (1620, 'VS620');

-- The read screen adds bani 13 "Sukhmani Sahib" and 14 "Asa Di Vaar" by hand
-- (IGReadActivity.loadCompiledBani, uids fofk and i98w); menu 3 is theirs here.
INSERT INTO banisections (id, uid, bani_menu_id, bani_section_id, name, name_gurmukhi) VALUES
  (13, 'fofk', 3, 3, 'Sukhmani Sahib', 'suKmnI swihb'),
  (14, 'i98w', 3, 3, 'Asa Di Vaar', 'Awsw dI vwr');

-- Bani 13 (short, one part): the 8 lines of SH03.
INSERT INTO bani_verses (bani_section_id, bani_subsection_id, verse_uid)
SELECT 13, 1, uid FROM verses WHERE shabad_id = 3 ORDER BY id;

-- Bani 14 (long, 600 lines): part n = pauri n, parts 1..24.
INSERT INTO bani_verses (bani_section_id, bani_subsection_id, verse_uid)
SELECT 14, shabad_id - 4, uid FROM verses WHERE shabad_id BETWEEN 5 AND 28 ORDER BY id;

-- Padding: the app treats a database file under 10 MB as absent and copies the asset again on every
-- launch (DatabaseManager.dbFileExistCheck: Utils.getFileSizeInMB(path) < 10, in whole MiB). Eleven
-- rows of 1 MiB of zero bytes keep the file above that. No query reads this table.
CREATE TABLE padding (b BLOB);
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 11)
INSERT INTO padding (b) SELECT zeroblob(1048576) FROM n;

COMMIT;
