// Stand-in for the reading engine's local-book reader: splits a TXT book (UTF-8, UTF-16 or GB18030) into
// chapters at its chapter headings ("第…章", "序章", …), or into parts of about 20,000 characters when
// it has none, or an EPUB book into the plain text of the documents of its spine, and keeps each
// chapter as a file beside an index of chapter names.
package org.geometerplus.fbreader.formats;

import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;

import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class TxtChapterReader extends BasicChapterReader {
    private static final Pattern HEADING = Pattern.compile(
            "\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇].{0,30}|序章.{0,20}|楔子.{0,20}|引子.{0,20}|前言|后记|尾声)\\s*");
    private static final int PART_SIZE = 20000;

    public TxtChapterReader(FBReaderApp app, ZLFile file) {
        super(app, file);
    }

    @Override
    public void load() throws IOException {
        List<Chapter> list = readChapters(myBookId);
        synchronized (myChapters) {
            myChapters.clear();
            myChapters.addAll(list);
        }
        myBookModel.mLoaded = true;
    }

    @Override
    protected ZLFile createZLFile(String bookId, String bookName, String chapterId, String chapterName) {
        return new ZLTxtFile(bookId, bookName, chapterId, chapterName);
    }

    /** The chapters of the local book at this path (ids "0", "1", …), splitting it first if needed. */
    public static List<Chapter> readChapters(String path) throws IOException {
        File src = new File(path);
        boolean epub = path.toLowerCase().endsWith(".epub");
        if (!epub && !path.toLowerCase().endsWith(".txt")) {
            throw new IOException("暂不支持该格式的书籍");
        }
        File dir = ZLTxtFile.getCacheDir(path);
        File index = new File(dir, "index");
        if (!index.isFile() || index.lastModified() < src.lastModified()) {
            if (epub) {
                splitEpub(src, dir, index);
            } else {
                split(src, dir, index);
            }
        }
        List<Chapter> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(index), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                Chapter c = new Chapter();
                c.setId(String.valueOf(list.size()));
                c.setName(line);
                c.setBookId(path);
                list.add(c);
            }
        }
        return list;
    }

    private static void split(File src, File dir, File index) throws IOException {
        byte[] data = new byte[(int) src.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(src))) {
            in.readFully(data);
        }
        List<String> names = new ArrayList<>();
        List<StringBuilder> texts = new ArrayList<>();
        StringBuilder text = null;
        boolean headed = false;
        for (String line : decode(data).split("\r\n|\r|\n")) {
            if (line.length() <= 40 && HEADING.matcher(line).matches()) {
                headed = true;
                names.add(line.trim());
                texts.add(text = new StringBuilder());
                continue;
            }
            if (text == null || (!headed && text.length() > PART_SIZE)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                names.add("第" + (names.size() + 1) + "节");
                texts.add(text = new StringBuilder());
            }
            text.append(line).append('\n');
        }
        save(dir, index, names, texts);
    }

    private static void save(File dir, File index, List<String> names, List<? extends CharSequence> texts) throws IOException {
        dir.mkdirs();
        StringBuilder idx = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            write(new File(dir, i + ".txt"), texts.get(i).toString());
            idx.append(names.get(i)).append('\n');
        }
        write(index, idx.toString());
    }

    /** An EPUB: container.xml names the package file, whose spine lists the documents in reading order. */
    private static void splitEpub(File src, File dir, File index) throws IOException {
        if (!src.isFile()) {
            throw new FileNotFoundException(src.getPath());
        }
        List<String> names = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        try (ZipFile zip = new ZipFile(src)) {
            String opf = null;
            XmlPullParser p = parser(zip, "META-INF/container.xml");
            while (opf == null && p.next() != XmlPullParser.END_DOCUMENT) {
                opf = "rootfile".equals(p.getName()) ? p.getAttributeValue(null, "full-path") : null;
            }
            Map<String, String> items = new HashMap<>();
            List<String> spine = new ArrayList<>();
            p = parser(zip, opf);
            for (int t; (t = p.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (t == XmlPullParser.START_TAG && "item".equals(p.getName())) {
                    items.put(p.getAttributeValue(null, "id"), p.getAttributeValue(null, "href"));
                } else if (t == XmlPullParser.START_TAG && "itemref".equals(p.getName())) {
                    spine.add(p.getAttributeValue(null, "idref"));
                }
            }
            for (String id : spine) {
                String[] doc = readDocument(parser(zip, URI.create(opf).resolve(items.get(id)).getPath()));
                names.add(doc[0] != null ? doc[0] : "第" + (names.size() + 1) + "节");
                texts.add(doc[1]);
            }
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("书籍打开失败", e);
        }
        save(dir, index, names, texts);
    }

    private static XmlPullParser parser(ZipFile zip, String name) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(zip.getInputStream(zip.getEntry(name)), null);
        return p;
    }

    /** A document's name (its title, else its first heading, else null) and its text, a line a block. */
    private static String[] readDocument(XmlPullParser p) throws IOException, XmlPullParserException {
        String title = null, heading = null;
        StringBuilder text = new StringBuilder(), name = null;
        boolean body = false;
        for (int t; (t = p.nextToken()) != XmlPullParser.END_DOCUMENT; ) {
            String tag = p.getName();
            if (t == XmlPullParser.START_TAG || t == XmlPullParser.END_TAG) {
                boolean named = "title".equals(tag) || heading == null && tag.matches("h[1-6]");
                if (named && t == XmlPullParser.START_TAG) {
                    name = new StringBuilder();
                } else if (named && name != null) {
                    String found = name.toString().replaceAll("\\s+", " ").trim();
                    if ("title".equals(tag)) {
                        title = found;
                    } else {
                        heading = found;
                    }
                    name = null;
                }
                body |= "body".equals(tag);
                if (tag.matches("p|div|br|li|tr|h[1-6]|blockquote")) {
                    text.append('\n');
                }
            } else if (t == XmlPullParser.TEXT || t == XmlPullParser.CDSECT || t == XmlPullParser.ENTITY_REF) {
                String s = t == XmlPullParser.ENTITY_REF && TextUtils.isEmpty(p.getText())
                        ? Html.fromHtml("&" + tag + ";").toString() : p.getText();
                if (name != null) {
                    name.append(s);
                }
                if (body) {
                    text.append(s.replaceAll("\\s+", " "));
                }
            }
        }
        StringBuilder lines = new StringBuilder();
        for (String line : text.toString().split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.append(line.trim()).append('\n');
            }
        }
        return new String[]{!TextUtils.isEmpty(title) ? title : TextUtils.isEmpty(heading) ? null : heading, lines.toString()};
    }

    private static void write(File file, String text) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            w.write(text);
        }
    }

    private static String decode(byte[] b) throws IOException {
        if (b.length >= 2 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xFE) || (b[0] == (byte) 0xFE && b[1] == (byte) 0xFF))) {
            return new String(b, "UTF-16");
        }
        int skip = b.length >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF ? 3 : 0;
        try {
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(b, skip, b.length - skip)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, "GB18030");
        }
    }
}
