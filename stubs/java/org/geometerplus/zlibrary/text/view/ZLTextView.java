// Stand-in for the reading engine's text view: lays a chapter's paragraphs out in lines and pages for
// the page size and font size, keeps the page and the position, paints the page (or a tips page in
// place of the text), and serves the read-aloud sentences, the selection and hyperlinks of the page.
package org.geometerplus.zlibrary.text.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays the current chapter out lazily: ensureLayout, reached through hasPage, splits each
 * paragraph into lines with Paint.breakText and groups the lines into pages with the same number
 * of lines, doing this again whenever the width, height or font size changes. A position or
 * last-page request made before layout waits in myWantedPosition or myWantLastPage and is applied
 * once layout runs. Turning the page, changing the chapter or showing tips drops the read-aloud
 * sentences and the selection through resetPageState.
 */
public abstract class ZLTextView {
    /** Thrown when read-aloud has passed the last sentence of the page. */
    public static class TTSPlayEndException extends RuntimeException {
    }

    /** A selected stretch of one paragraph, from Start up to End. */
    public static final class Selection {
        public final ZLTextPosition Start, End;
        public final String Text;

        Selection(ZLTextPosition start, ZLTextPosition end, String text) {
            Start = start;
            End = end;
            Text = text;
        }
    }

    private static final class Line {
        final int Para, Start, End;

        Line(int para, int start, int end) {
            Para = para;
            Start = start;
            End = end;
        }
    }

    private static final String SENTENCE_END = "。！？!?；;…";
    private static final String CLOSING = "”’」』）)\"";
    private static final String NO_LINE_START = "，。、；：！？…”’」』）》,.;:!?)";
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[\\w./?=&%#:~+-]+");

    protected final float myDensity = Resources.getSystem().getDisplayMetrics().density;
    protected final TextPaint myPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ZLTextModel myModel;
    private String myModelId;
    private final List<Line> myLines = new ArrayList<>();
    private final List<Integer> myPages = new ArrayList<>();
    private int myPage, myWidth, myHeight, myLaidWidth, myLaidHeight, myLaidFont, myLineHeight;
    private boolean myLaidOut, myWantLastPage;
    private ZLTextPosition myWantedPosition;
    private String myTipsTitle, myTipsText;
    private List<String> myTipsLines;
    private List<int[]> mySentences;
    private int mySentence;
    private Selection mySelection;
    private String myHyperlink;
    private Runnable myShiftListener;
    private Boolean myPendingTurn;

    protected abstract int getTextColor();

    protected abstract int getBackgroundColor();

    /** An image drawn over the whole page instead of the background colour, or null. */
    protected abstract Bitmap getWallpaper();

    protected abstract int getFontSizeDp();

    /** The line over the page, e.g. the chapter title. */
    protected abstract String getTitle();

    /** Asked to turn past the first or last page of the chapter. */
    protected abstract void onChapterEdge(boolean forward);

    /** Paints what the book adds to the page: bookmarks, notes. */
    protected abstract void paintMarks(Canvas canvas);

    public abstract List<Bookmark> getBookmarksInCurPage();

    /** Shows another chapter's text (null while it is not there), at its start. */
    public void setModel(ZLTextModel model, String id) {
        myModel = model;
        myModelId = id;
        myLaidOut = false;
        myLines.clear();
        myPages.clear();
        myPage = 0;
        myWantedPosition = null;
        myWantLastPage = false;
        resetPageState();
    }

    public String getModelId() {
        return myModelId;
    }

    public void setSize(int width, int height) {
        myWidth = width;
        myHeight = height;
    }

    /** Lays the chapter out again at the next paint, keeping the position. */
    public void invalidateLayout() {
        myLaidWidth = -1;
        myTipsLines = null;
    }

    public void gotoPosition(ZLTextPosition position) {
        if (myLaidOut) {
            myPage = pageOf(position);
        } else {
            myWantedPosition = position;
            myWantLastPage = false;
        }
        resetPageState();
    }

    public void gotoLastPage() {
        if (myLaidOut) {
            myPage = myPages.size() - 1;
        } else {
            myWantLastPage = true;
        }
        resetPageState();
    }

    /** True when a page of text (not tips, not loading) is on show. */
    public boolean hasPage() {
        return myTipsText == null && ensureLayout() && !myLines.isEmpty();
    }

    public ZLTextPosition getStartPosition() {
        if (!hasPage()) {
            return myWantedPosition != null ? myWantedPosition : new ZLTextFixedPosition(0, 0, 0, myModelId);
        }
        return startOf(myPage);
    }

    /** The start of the next page, or null on the last page. */
    public ZLTextPosition getEndPosition() {
        return hasPage() && myPage + 1 < myPages.size() ? startOf(myPage + 1) : null;
    }

    /** The page's text from its start, at most max characters. */
    public String getPageText(int max) {
        StringBuilder sb = new StringBuilder();
        if (hasPage()) {
            for (int i = myPages.get(myPage); i < lastLine() && sb.length() < max; i++) {
                Line l = myLines.get(i);
                sb.append(myModel.getParagraph(l.Para), l.Start, l.End);
            }
        }
        String s = sb.toString().replace("\u3000", "").trim();
        return s.length() > max ? s.substring(0, max) : s;
    }

    public boolean canScroll(PageIndex index) {
        if (!hasPage()) {
            return false;
        }
        return index == PageIndex.next ? myPage < myPages.size() - 1 : index != PageIndex.previous || myPage > 0;
    }

    /** Turns a page within the chapter; at the chapter's edge hands over to the book and returns false. */
    public boolean turnPage(boolean forward) {
        if (!canScroll(forward ? PageIndex.next : PageIndex.previous)) {
            onChapterEdge(forward);
            return false;
        }
        myPage += forward ? 1 : -1;
        resetPageState();
        return true;
    }

    public void setPendingTurn(boolean forward) {
        myPendingTurn = forward;
    }

    public Boolean takePendingTurn() {
        Boolean turn = myPendingTurn;
        myPendingTurn = null;
        return turn;
    }

    /** Drops a page turn asked for while the last one was still animating. */
    public void stopPendingLoadPageData() {
        myPendingTurn = null;
    }

    public void setOnShiftChapterListener(Runnable listener) {
        myShiftListener = listener;
    }

    /** Runs (once) the listener waiting for the next chapter to be shown. */
    public void onChapterShifted() {
        Runnable r = myShiftListener;
        myShiftListener = null;
        if (r != null) {
            r.run();
        }
    }

    /** Shows a page with a title and a message in place of the chapter text. */
    protected void setTips(String title, String text) {
        myTipsTitle = title;
        myTipsText = text;
        myTipsLines = null;
        resetPageState();
    }

    protected boolean hasTips() {
        return myTipsText != null;
    }

    /** Lays the tips page out again, e.g. after the screen turned. */
    public void resetTips() {
        myTipsLines = null;
    }

    public void destroyTips() {
        setTips(null, null);
    }

    public void paint(Canvas canvas) {
        Bitmap wallpaper = getWallpaper();
        if (wallpaper != null) {
            canvas.drawBitmap(wallpaper, null, new Rect(0, 0, myWidth, myHeight), null);
        } else {
            canvas.drawColor(getBackgroundColor());
        }
        boolean page = hasPage();
        float m = margin();
        myPaint.setColor(getTextColor());
        myPaint.setTextSize(13 * myDensity);
        myPaint.setAlpha(0x99);
        String title = getTitle();
        if (title != null) {
            canvas.drawText(TextUtils.ellipsize(title, myPaint, myWidth - 2 * m, TextUtils.TruncateAt.END).toString(),
                    m, 24 * myDensity, myPaint);
        }
        if (page) {
            String number = (myPage + 1) + "/" + myPages.size();
            canvas.drawText(number, myWidth - m - myPaint.measureText(number), myHeight - 12 * myDensity, myPaint);
        }
        myPaint.setAlpha(0xFF);
        myPaint.setTextSize(getFontSizeDp() * myDensity);
        if (myTipsText != null || myModel == null) {
            paintTips(canvas, myTipsText != null ? myTipsTitle : null, myTipsText != null ? myTipsText : "正在加载…");
        } else if (page) {
            if (mySelection != null) {
                mark(canvas, mySelection.Start.getParagraphIndex(), mySelection.Start.getCharIndex(),
                        mySelection.End.getCharIndex(), 0x663399FF, false);
            }
            if (mySentences != null && mySentence < mySentences.size()) {
                int[] s = mySentences.get(mySentence);
                mark(canvas, s[0], s[1], s[2], 0x55FFA000, false);
            }
            int first = myPages.get(myPage);
            for (int i = first; i < lastLine(); i++) {
                Line l = myLines.get(i);
                canvas.drawText(myModel.getParagraph(l.Para), l.Start, l.End, m,
                        top() + (i - first) * myLineHeight + myLineHeight * 0.74f, myPaint);
            }
            paintMarks(canvas);
        }
    }

    private void paintTips(Canvas canvas, String title, String text) {
        if (myTipsLines == null) {
            myTipsLines = new ArrayList<>();
            for (String s : new String[]{title, text}) {
                for (int i = 0; s != null && i < s.length(); ) {
                    int n = Math.max(1, myPaint.breakText(s, i, s.length(), true, myWidth - 2 * margin(), null));
                    myTipsLines.add(s.substring(i, i + n));
                    i += n;
                }
            }
        }
        float y = myHeight / 3f;
        for (String line : myTipsLines) {
            canvas.drawText(line, (myWidth - myPaint.measureText(line)) / 2, y, myPaint);
            y += myPaint.getTextSize() * 1.8f;
        }
        if (myTipsText == null) {
            myTipsLines = null;
        }
    }

    /** Fills (or underlines) the part of paragraph para from..to that is on the page. */
    protected void mark(Canvas canvas, int para, int from, int to, int color, boolean underline) {
        if (!hasPage()) {
            return;
        }
        myMarkPaint.setColor(color);
        myMarkPaint.setStrokeWidth(1.5f * myDensity);
        int first = myPages.get(myPage);
        for (int i = first; i < lastLine(); i++) {
            Line l = myLines.get(i);
            if (l.Para != para || to <= l.Start || from >= l.End) {
                continue;
            }
            String s = myModel.getParagraph(para);
            float x0 = margin() + myPaint.measureText(s, l.Start, Math.max(from, l.Start));
            float x1 = margin() + myPaint.measureText(s, l.Start, Math.min(to, l.End));
            float y = top() + (i - first) * myLineHeight;
            if (underline) {
                canvas.drawLine(x0, y + myLineHeight * 0.9f, x1, y + myLineHeight * 0.9f, myMarkPaint);
            } else {
                canvas.drawRect(x0, y + myLineHeight * 0.1f, x1, y + myLineHeight * 0.95f, myMarkPaint);
            }
        }
    }

    // Read-aloud: the page is read sentence by sentence; a page turn starts it over.

    public String startTTS() {
        mySentences = new ArrayList<>();
        mySentence = 0;
        if (hasPage()) {
            int last = lastLine();
            for (int i = myPages.get(myPage); i < last; ) {
                Line l = myLines.get(i);
                int para = l.Para, start = l.Start, to = l.End;
                while (++i < last && myLines.get(i).Para == para) {
                    to = myLines.get(i).End;
                }
                String s = myModel.getParagraph(para);
                for (int k = start; k < to; k++) {
                    if (SENTENCE_END.indexOf(s.charAt(k)) >= 0) {
                        while (k + 1 < to && (CLOSING + SENTENCE_END).indexOf(s.charAt(k + 1)) >= 0) {
                            k++;
                        }
                        addSentence(para, start, k + 1);
                        start = k + 1;
                    }
                }
                addSentence(para, start, to);
            }
        }
        return sentence();
    }

    public String getReadingTTSContent() {
        return mySentences == null || mySentence >= mySentences.size() ? null : sentenceText(mySentences.get(mySentence));
    }

    public String nextTTSSentence() {
        if (mySentences == null) {
            return startTTS();
        }
        mySentence++;
        return sentence();
    }

    public void closeTTS() {
        mySentences = null;
    }

    private void addSentence(int para, int from, int to) {
        if (!sentenceText(new int[]{para, from, to}).isEmpty()) {
            mySentences.add(new int[]{para, from, to});
        }
    }

    private String sentence() {
        if (mySentence >= mySentences.size()) {
            throw new TTSPlayEndException();
        }
        return sentenceText(mySentences.get(mySentence));
    }

    private String sentenceText(int[] s) {
        return myModel.getParagraph(s[0]).substring(s[1], s[2]).replace("\u3000", "").trim();
    }

    // Selection and hyperlinks, found from a point on the page.

    /** Selects the sentence under the point; false when there is no text there. */
    public boolean selectAt(float x, float y) {
        int[] hit = charAt(x, y);
        if (hit == null) {
            return false;
        }
        String s = myModel.getParagraph(hit[0]);
        int from = hit[1], to = hit[1];
        while (from > 0 && SENTENCE_END.indexOf(s.charAt(from - 1)) < 0) {
            from--;
        }
        while (to < s.length() && SENTENCE_END.indexOf(s.charAt(to++)) < 0) {
        }
        while (from < to && Character.isWhitespace(s.charAt(from))) {
            from++;
        }
        if (from >= to) {
            return false;
        }
        mySelection = new Selection(new ZLTextFixedPosition(hit[0], 0, from, myModelId),
                new ZLTextFixedPosition(hit[0], 0, to, myModelId), s.substring(from, to));
        return true;
    }

    public Selection getEditSelection() {
        return mySelection;
    }

    public void clearSelection() {
        mySelection = null;
    }

    public int getSelectionStartY() {
        return selectionY(true);
    }

    public int getSelectionEndY() {
        return selectionY(false);
    }

    private int selectionY(boolean start) {
        int y = 0;
        if (mySelection != null && hasPage()) {
            int first = myPages.get(myPage), para = mySelection.Start.getParagraphIndex();
            for (int i = first; i < lastLine(); i++) {
                Line l = myLines.get(i);
                if (l.Para == para && l.End > mySelection.Start.getCharIndex() && l.Start < mySelection.End.getCharIndex()) {
                    y = top() + (i - first + (start ? 0 : 1)) * myLineHeight;
                    if (start) {
                        break;
                    }
                }
            }
        }
        return y;
    }

    /** The web address under the point (kept for getHyperlink), or null. */
    public String findHyperlink(float x, float y) {
        myHyperlink = null;
        int[] hit = charAt(x, y);
        if (hit != null) {
            Matcher m = URL.matcher(myModel.getParagraph(hit[0]));
            while (m.find()) {
                if (m.start() <= hit[1] && hit[1] < m.end()) {
                    myHyperlink = m.group();
                }
            }
        }
        return myHyperlink;
    }

    public String getHyperlink() {
        return myHyperlink;
    }

    private int[] charAt(float x, float y) {
        if (!hasPage() || y < top()) {
            return null;
        }
        int first = myPages.get(myPage), i = first + (int) ((y - top()) / myLineHeight);
        if (i >= lastLine()) {
            return null;
        }
        Line l = myLines.get(i);
        int n = myPaint.breakText(myModel.getParagraph(l.Para), l.Start, l.End, true, Math.max(0, x - margin()), null);
        return new int[]{l.Para, Math.min(l.Start + n, l.End - 1)};
    }

    // Layout.

    private boolean ensureLayout() {
        if (myModel == null || myWidth <= 0 || myHeight <= 0) {
            return false;
        }
        int font = getFontSizeDp();
        myPaint.setTextSize(font * myDensity);
        if (myLaidOut && myLaidWidth == myWidth && myLaidHeight == myHeight && myLaidFont == font) {
            return true;
        }
        ZLTextPosition keep = myLaidOut && !myLines.isEmpty() ? startOf(myPage) : myWantedPosition;
        myLaidWidth = myWidth;
        myLaidHeight = myHeight;
        myLaidFont = font;
        myLineHeight = Math.round(font * myDensity * 1.6f);
        float width = myWidth - 2 * margin();
        myLines.clear();
        myPages.clear();
        for (int p = 0; p < myModel.getParagraphsNumber(); p++) {
            String s = myModel.getParagraph(p);
            for (int i = 0; i < s.length(); ) {
                int end = i + Math.max(1, myPaint.breakText(s, i, s.length(), true, width, null));
                if (end < s.length() && latin(s.charAt(end - 1)) && latin(s.charAt(end))) {
                    int space = s.lastIndexOf(' ', end - 1);
                    end = space > i ? space + 1 : end;
                }
                // Closing punctuation does not start a line: it hangs at the end of this one.
                for (int k = 0; k < 2 && end < s.length() && NO_LINE_START.indexOf(s.charAt(end)) >= 0; k++) {
                    end++;
                }
                myLines.add(new Line(p, i, end));
                i = end;
            }
        }
        int perPage = Math.max(1, (myHeight - top() - bottom()) / myLineHeight);
        for (int i = 0; i < Math.max(1, myLines.size()); i += perPage) {
            myPages.add(i);
        }
        myLaidOut = true;
        myPage = myWantLastPage ? myPages.size() - 1 : pageOf(keep);
        myWantLastPage = false;
        myWantedPosition = null;
        return true;
    }

    private int pageOf(ZLTextPosition p) {
        int page = 0;
        for (int i = 1; p != null && i < myPages.size() && !myLines.isEmpty(); i++) {
            if (startOf(i).compareTo(p) <= 0) {
                page = i;
            }
        }
        return page;
    }

    private ZLTextPosition startOf(int page) {
        Line l = myLines.get(myPages.get(page));
        // Positions made here always have element 0, and their character index counts from the
        // start of the whole paragraph string; FBReader's text positions instead count words as
        // elements and give the character index within that word.
        return new ZLTextFixedPosition(l.Para, 0, l.Start, myModelId);
    }

    private int lastLine() {
        return myPage + 1 < myPages.size() ? myPages.get(myPage + 1) : myLines.size();
    }

    private void resetPageState() {
        mySentences = null;
        mySelection = null;
    }

    private static boolean latin(char c) {
        return c < 0x2E80 && Character.isLetterOrDigit(c);
    }

    private float margin() {
        return 18 * myDensity;
    }

    private int top() {
        return Math.round(36 * myDensity);
    }

    private int bottom() {
        return Math.round(30 * myDensity);
    }
}
