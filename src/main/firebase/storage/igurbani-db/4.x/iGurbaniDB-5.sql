-- Database version 5, offered for download (firestore.json: config/database/4.x/5, filename
-- iGurbaniDB-5.zip). tools/makedb.sh runs src/main/db/*.sql and then this file, and zips the result
-- as iGurbaniDB.sqlite to <storage out>/igurbani-db/4.x/iGurbaniDB-5.zip, the Storage path
-- FirebaseStorageManager.downloadDB asks for. It differs from the packaged version 4 by one more
-- verse (VS626, the third line of SH29), so a test can tell the two apart.

BEGIN;

INSERT INTO verses (id, uid, shabad_id, line, ang, gurmukhi, first_letters_start, transliteration, ssk_english)
VALUES (626, 'VS626', 29, 3, 1000, 'scu nwmu; scI bwxI ]6]', 'snsb', 'sach naam sachee baanee',
        'True is the Name, true is the Word.');

INSERT INTO ig_sqlite_fts_translations (uid, ssk_english) VALUES ('VS626', 'True is the Name, true is the Word.');

COMMIT;
