# Builds src/main/assets/101.epub, the tarot guide ActivityReader opens for book id 77112029.
# Run from the project root: python3 tools/make-guide-epub.py
# EPUB 2: stored mimetype first, container.xml, content.opf, toc.ncx with one navPoint per chapter
# (the reader shows one TOC entry per page, so each entry points at a whole chapter file).
import zipfile

CHAPTERS = [
    ("О разделе Таро", ["В разделе собраны семь раскладов, от одной карты до двенадцати.",
        "Мгновенный расклад открыт сразу. Остальные расклады можно купить по одному или все вместе."]),
    ("Как сделать расклад", ["Спокойно сформулируйте вопрос и коснитесь картинки нужного расклада.",
        "Карты лягут сами. Кнопка вверху экрана раскладывает их заново, значок «i» напоминает правила."]),
    ("Как читать карту", ["Коснитесь карты, чтобы открыть её описание: название, место в раскладе и совет.",
        "Сначала прочтите все карты по порядку, потом сложите их смысл в одну историю."]),
    ("Несколько советов", ["Не задавайте один и тот же вопрос много раз подряд.",
        "Расклад не решает за вас. Он помогает взглянуть на вопрос со стороны и выбрать свой шаг."]),
]
UID = "urn:uuid:7a1f2c10-0101-4e6b-9b77-112029000101"
TITLE = "Таро: как пользоваться разделом"

def chapter(title, paras):
    body = "".join("<p>%s</p>" % p for p in paras)
    return ('<?xml version="1.0" encoding="utf-8"?>\n<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.1//EN" '
            '"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd">\n<html xmlns="http://www.w3.org/1999/xhtml">'
            '<head><title>%s</title><link href="../Styles/style.css" rel="stylesheet" type="text/css"/></head>'
            '<body><h2>%s</h2>%s</body></html>' % (title, title, body))

names = ["chapter%d.xhtml" % (i + 1) for i in range(len(CHAPTERS))]
opf = ('<?xml version="1.0" encoding="utf-8"?>\n<package xmlns="http://www.idpf.org/2007/opf" version="2.0" '
       'unique-identifier="BookId"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/">'
       '<dc:identifier id="BookId">%s</dc:identifier><dc:title>%s</dc:title><dc:language>ru</dc:language>'
       '<dc:creator>Трансерфинг</dc:creator></metadata><manifest>'
       '<item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>'
       '<item id="css" href="Styles/style.css" media-type="text/css"/>%s</manifest><spine toc="ncx">%s</spine>'
       '</package>' % (UID, TITLE,
       "".join('<item id="c%d" href="Text/%s" media-type="application/xhtml+xml"/>' % (i, n) for i, n in enumerate(names)),
       "".join('<itemref idref="c%d"/>' % i for i in range(len(names)))))
ncx = ('<?xml version="1.0" encoding="utf-8"?>\n<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1">'
       '<head><meta name="dtb:uid" content="%s"/><meta name="dtb:depth" content="1"/></head>'
       '<docTitle><text>%s</text></docTitle><navMap>%s</navMap></ncx>' % (UID, TITLE,
       "".join('<navPoint id="np%d" playOrder="%d"><navLabel><text>%s</text></navLabel><content src="Text/%s"/>'
               '</navPoint>' % (i + 1, i + 1, c[0], n) for i, (c, n) in enumerate(zip(CHAPTERS, names)))))
container = ('<?xml version="1.0"?>\n<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">'
             '<rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/>'
             '</rootfiles></container>')

with zipfile.ZipFile("src/main/assets/101.epub", "w", zipfile.ZIP_DEFLATED) as z:
    z.writestr(zipfile.ZipInfo("mimetype"), "application/epub+zip", zipfile.ZIP_STORED)
    z.writestr("META-INF/container.xml", container)
    z.writestr("OEBPS/content.opf", opf)
    z.writestr("OEBPS/toc.ncx", ncx)
    z.writestr("OEBPS/Styles/style.css", "body { margin: 0 1em; line-height: 1.4; }\nh2 { text-align: center; }\n")
    for c, n in zip(CHAPTERS, names):
        z.writestr("OEBPS/Text/" + n, chapter(*c))
