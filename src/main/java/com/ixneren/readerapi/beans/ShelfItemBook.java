/*
 * Holds one bookshelf entry that ORMLite stores in the t_shelf_books table, keyed by book id, with
 * its name, author, cover, reading progress, group, sort order, new-chapter count and subscription
 * flags. Books of the Migu type carry a "MIGU_" id prefix: setBookId adds it when the type is
 * already Migu, and setBookType adds it to an id that is already set, so either call order leaves
 * the id prefixed. paresBookId strips the prefix and isMiguBookId tests for it. getCover returns
 * an absolute cover URL as is and passes any other value to UrlManager.
 */
package com.ixneren.readerapi.beans;

import android.text.TextUtils;

import com.ixneren.reader.util.PinYinUtil;
import com.ixneren.readerapi.network.UrlManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tortevio.txtmfdzs.R;

import java.io.Serializable;

@DatabaseTable(tableName="t_shelf_books")
public class ShelfItemBook implements IBookbase, Serializable {
	private static final long serialVersionUID = -2987034679391174265L;
	
	
	@DatabaseField
	protected long mGroupId = -1;
	
	@DatabaseField
	protected BookType mType = BookType.Type_IxneRen; 
	
	@DatabaseField
	private String mBookName;
	@DatabaseField
	private int mReadPercent = 0;
	@DatabaseField
	private String mAuthorId;
	@DatabaseField
	private String mAuthorName;
	@DatabaseField
	private String mCoverUrl;
	@DatabaseField
	private int mNewChapterCnt;
	@DatabaseField
	private long mLastReadTime = System.currentTimeMillis();
	/**
	 * Primary key; it starts as "" so it is non-null until a setter replaces it.
	 */
	@DatabaseField(id=true)
	private String mBookId = ""; 
	@DatabaseField
	private int sort; 
	@DatabaseField
	private int autoBuyNextFlag;
	@DatabaseField
	private String mLastUpdateChapterId; // 最后更新章节id;
	
	/**
	 * These are the values of autoBuyNextFlag; an unset int field is 0, which is
	 * AUTO_BUY_NEXT_YES.
	 */
	public final static int AUTO_BUY_NEXT_YES = 0; // 自动购买下一章节
	public final static int AUTO_BUY_NEXT_NO = 1; // 不再自动购买
	public final static int AUTO_BUY_NEXT_DISABLE = 2; // 不支持续订
	
	public void setAutoBuyNextFlag(int value) {
		autoBuyNextFlag = value;
	}
	public int getAutoBuyNextFlag() {
		return autoBuyNextFlag;
	}
	
	@DatabaseField
	private boolean mBaoyueFlag;
	public void setBaoyueFlag(boolean baoyue) {
		mBaoyueFlag = baoyue;
	}
	public boolean isBaoYueBook() {
		return mBaoyueFlag;
	}
	/**
	 * Has no DatabaseField, so it is not stored; getPinYinHeadChar fills it on first use and then
	 * keeps it.
	 */
	private String mNameHeadChar = null; // 拼音头字母
	public ShelfItemBook(BookType type) {
		this.mType = type;
	}
	
	public ShelfItemBook() {
	}

	public void setCover(String url) {
		this.mCoverUrl = url;
	}
	
	public void setBookType(BookType type) {
		this.mType = type;
		// The startsWith check stops a second prefix, e.g. "123" becomes "MIGU_123" and stays so
		// on repeat calls.
		if(BookType.Type_Migu == mType && !TextUtils.isEmpty(mBookId) && !mBookId.startsWith("MIGU_")) {
			mBookId =  "MIGU_" + mBookId;
		}
	}
	
	public void setGroupId(long id) {
		mGroupId = id;
	}
	public long getGroupId() {
		return  mGroupId ;
	}

	@Override
	public String getName() {
		return mBookName;
	}
	public void setName(String name) {
		this.mBookName = name;
	}
	
	@DatabaseField
	private String ntime;
	public String getNtime()
	{
		return ntime;
	}
	public void setNtime(String ntime) {
		this.ntime = ntime;
	}
	
	public int getReadPercent() {
		return mReadPercent;
	}
	public void setReadPercent(int percent) {
		this.mReadPercent = percent;
	}
	@Override
	public String getCover() {
		// Values starting with http, https or assets are used directly; null or relative values go
		// to UrlManager with the book id.
		if(mCoverUrl != null 
				&& (mCoverUrl.startsWith("http://") || mCoverUrl.startsWith("assets://") || mCoverUrl.startsWith("https://")))
			return mCoverUrl;
		return UrlManager.getBookCoverImg(mCoverUrl,getBookId());
	}
	
	public String getFullCover(){
		return mCoverUrl;
	}
	
	/**
	 * Only EPUB and TXT books get a bundled default cover; other types give 0.
	 */
	public int getCoverResourceId() {
		if(BookType.Type_Epub.equals(mType)) {
			return R.drawable.rv3_default_cover_epub;
		}
		if(BookType.Type_Txt.equals(mType)) {
			return R.drawable.rv3_default_cover_txt;
		}
		return 0;	
	}

	public void setAuthorId(String authorId) {
		this.mAuthorId = authorId;
	}
	public String getAuthorId() {
		return mAuthorId;
	}
	
	public void setAuthorName(String authorName) {
		this.mAuthorName = authorName;
	}
	public String getAuthorName() {
		// A null or empty author name shows as a fixed "unknown" label.
		if(mAuthorName == null || mAuthorName.length() < 1)
			return "未知";
		return mAuthorName;
	}
	
	public BookType getBookType(){
		return mType;
	}
	public String getBookId() {
		return mBookId;
	}
	
	public String getRealBookId(){
		return paresBookId(mBookId);
	}
	
	/**
	 * 咪咕书籍的id加上MIGU_前缀
	 * @param bookid
	 */
	public void setBookId(String bookid) {
		// The prefix is added only if mType is already Migu, so set the type before the id, or
		// call setBookType afterwards.
		if(BookType.Type_Migu == mType && !TextUtils.isEmpty(bookid) && !bookid.startsWith("MIGU_")) {
			bookid =  "MIGU_" + bookid;
		}
		this.mBookId = bookid;
	}

	public String getDesc() {
		// Progress is stored in hundredths of a percent: 10000 or more means finished, e.g. 2537
		// shows as "已读：25.37%".
		int percent = getReadPercent();
		if (percent >= 10000) {
			return "已读完";
		} else if (percent <= 0.00f) {
			return "未读";
		} else {
			return "已读："+String.format("%.02f", percent / 100.0f)+"%";
		}
	}
	
	public int getNewChapterCount() {
		return mNewChapterCnt;
	}
	public void setNewChapterCount(int cnt) {
		mNewChapterCnt = cnt;
	}
	
	public void setLastReadDate(long time) {
		mLastReadTime = time;		
	}
	@Override
	public long getDate() {
		return mLastReadTime;
	}
	
	@Override
	public int getSort(){
		return sort;
	}
	
	public void setSort(int sort){
		this.sort = sort;
	}
	
	@Override
	public boolean equals(Object item) {
		if(item == this) return true;
		if(!(item instanceof ShelfItemBook)) 
			return false;
		// Two entries match only with the same type and the same id, ignoring case.
		if(getBookType() == ((ShelfItemBook) item).getBookType()) {
			return mBookId.equalsIgnoreCase(((ShelfItemBook)item).getBookId());
		}
		return false;
	}
	@Override
	public String getPinYinHeadChar() {
		if(mNameHeadChar == null)
			mNameHeadChar = PinYinUtil.getHeadChar(mBookName);
		return mNameHeadChar;
	}
	public String getLastUpdateChapterId() {
		// A missing chapter id is reported as "0".
		return mLastUpdateChapterId == null ? "0": mLastUpdateChapterId;
	}
	
	public void setLastUpdateChapterId(String lastId) {
		mLastUpdateChapterId = lastId;
	}
	@Override
	public String toString() {
		return "ShelfItemBook [mGroupId=" + mGroupId + ", mType=" + mType
				+ ", mBookName=" + mBookName + ", mReadPercent=" + mReadPercent
				+ ", mAuthorId=" + mAuthorId + ", mAuthorName=" + mAuthorName
				+ ", mCoverUrl=" + mCoverUrl + ", mNewChapterCnt="
				+ mNewChapterCnt + ", mLastReadTime=" + mLastReadTime
				+ ", mBookId=" + mBookId
				+ ", mLastUpdateChapterId=" + mLastUpdateChapterId
				+ ", mBaoyueFlag=" + mBaoyueFlag + ", mNameHeadChar="
				+ mNameHeadChar + "]";
	}

	/**
	 * The copied id keeps any "MIGU_" prefix; use getRealBookId for the bare id.
	 */
	public SimpleBook getSimpleBook() {
		SimpleBook book = new SimpleBook();
		book.bookId = getBookId();
		book.name = getName();
		return book;
	}
	
	/**
	 * For example, "MIGU_123" becomes "123"; null, empty and unprefixed ids are returned
	 * unchanged.
	 */
	public static String paresBookId(String bookid) {
		if(!TextUtils.isEmpty(bookid)) {
			if(bookid.startsWith("MIGU_")) {
				return bookid.substring("MIGU_".length());
			}
		}
		return bookid;
	}
	
	public static boolean isMiguBookId(String bookid) {
		if(!TextUtils.isEmpty(bookid) && bookid.startsWith("MIGU_")) {
			return true;
		}
		return false;
	}
}
