-- Source of src/main/assets/taro.sqlite, the tarot database DBTaro copies on first use.
-- Build (from the project root):
--   python3 -c "import sqlite3,os;p='src/main/assets/taro.sqlite';os.path.exists(p) and os.remove(p);c=sqlite3.connect(p);c.executescript(open('tools/taro.sql',encoding='utf-8').read());c.close()"
-- user_version 3 equals DBTaro.DATA_DB_VERSION: the copy already has the version 2 prices and
-- the version 3 purchase_bundle column, so onUpgrade does not run on it.
-- Spread id N opens layout N of TaroShowKolodaActivity; ids 2..7 are sold as t1..t6 (the pager
-- maps tN to page N). Id 1 is free, so it starts bought and has no key.

PRAGMA user_version = 3;

BEGIN;

CREATE TABLE taro_align (
    id INTEGER PRIMARY KEY,
    title TEXT,
    price TEXT,
    text TEXT,
    pur_key TEXT,
    purchase INTEGER,
    purchase_bundle INTEGER
);

INSERT INTO taro_align VALUES
(1, 'Мгновенный расклад', 'бесплатно', 'Одна карта даёт быстрый ответ на вопрос, который волнует вас сегодня.', '', 1, 0),
(2, 'Общение', '99 руб.', 'Четыре карты показывают, как складывается разговор или союз с другим человеком.', 'com.ixdetro.transurfingfree.t1', 0, 0),
(3, 'Ромб', '99 руб.', 'Пять карт описывают положение дел, помехи, помощь и вероятный итог.', 'com.ixdetro.transurfingfree.t2', 0, 0),
(4, 'Птица в полёте', '99 руб.', 'Семь карт о выбранном пути: откуда вы идёте, что несёт вас вперёд и где можно отдохнуть.', 'com.ixdetro.transurfingfree.t3', 0, 0),
(5, 'Ключ', '149 руб.', 'Восемь карт помогают найти то, что откроет закрытую дверь в трудном деле.', 'com.ixdetro.transurfingfree.t4', 0, 0),
(6, 'Зеркало', '229 руб.', 'Двенадцать карт отражают, как вы видите себя и как вас видят другие.', 'com.ixdetro.transurfingfree.t5', 0, 0),
(7, 'Кельтский крест', '229 руб.', 'Десять карт дают подробный взгляд на вопрос: прошлое, настоящее, надежды и итог.', 'com.ixdetro.transurfingfree.t6', 0, 0);

CREATE TABLE taro_cards (
    id INTEGER PRIMARY KEY,
    title_one TEXT,
    title_two TEXT,
    declaration TEXT,
    explanation TEXT
);

-- Cards 1..22 are the major arcana, 23..78 four suits of 14. declaration is HTML
-- (TaroCardActivity shows it through Html.fromHtml), explanation is plain text.
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 78),
word(k, w) AS (VALUES (0, 'спокойствие'), (1, 'движение'), (2, 'выбор'), (3, 'терпение'),
                      (4, 'перемены'), (5, 'ясность'), (6, 'доверие'))
INSERT INTO taro_cards
SELECT i,
       'Карта ' || i,
       CASE WHEN i <= 22 THEN 'Старший аркан ' || i
            ELSE 'Масть «' || CASE (i - 23) / 14 WHEN 0 THEN 'Жезлы' WHEN 1 THEN 'Кубки'
                                                WHEN 2 THEN 'Мечи' ELSE 'Пентакли' END
                 || '», номер ' || ((i - 23) % 14 + 1) END,
       '<b>Ключевое слово: ' || w || '.</b> Карта ' || i || ' обращает ваше внимание на тему «'
           || w || '» в заданном вопросе.',
       'Если выпала эта карта, не спешите с выводами: '
           || CASE i % 3 WHEN 0 THEN 'сначала спокойно оцените, что уже есть.'
                         WHEN 1 THEN 'сделайте один небольшой шаг и посмотрите, что изменится.'
                         ELSE 'поговорите с тем, кого касается вопрос.' END
FROM n JOIN word ON word.k = i % 7;

COMMIT;
