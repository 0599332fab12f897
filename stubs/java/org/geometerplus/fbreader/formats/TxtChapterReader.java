// Stand-in for the reading engine's local-TXT reader: splits a TXT book (UTF-8, UTF-16 or GB18030) into
// chapters at its chapter headings ("第…章", "序章", …), or into parts of about 20,000 characters when
// it has none, and keeps each chapter as a file beside an index of chapter names.
package org.geometerplus.fbreader.formats;

import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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
        if (!path.toLowerCase().endsWith(".txt")) {
            throw new IOException("暂不支持该格式的书籍");
        }
        File dir = ZLTxtFile.getCacheDir(path);
        File index = new File(dir, "index");
        if (!index.isFile() || index.lastModified() < src.lastModified()) {
            split(src, dir, index);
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
        dir.mkdirs();
        StringBuilder idx = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            write(new File(dir, i + ".txt"), texts.get(i).toString());
            idx.append(names.get(i)).append('\n');
        }
        write(index, idx.toString());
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
