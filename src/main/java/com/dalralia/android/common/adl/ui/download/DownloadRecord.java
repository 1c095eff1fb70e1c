/*
 * One row of the downloads table in the local SQLite database, keyed by a SHA-256 hash of its URL
 * rather than the URL itself. The static finders go through queryDownloads or queryByUrlHashes.
 * Each acquires the database from DownloadDatabase, builds a record from every cursor row with the
 * private Cursor constructor, and releases the cursor and database in finally blocks. Records are
 * changed with setters and then written with insert, update or delete. update and delete match on
 * urlhash, so the hash must be set, as the URL constructor does. Each row tracks a last copy and a
 * next copy, each with a filename, modified time and download id.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Base64;

import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadRecord {
	private long id;
	/**
	 * Text fields start as empty strings, so a new record writes empty text rather than null
	 * unless a setter assigns null.
	 */
	private String urlHash = "";
	private String title = "";
	private String description = "";
	private String mimeType = "";
	private String sourceId = "";
	private boolean preserve;
	private String lastFilename = "";
	private long lastModified;
	private long lastDownloadId;
	private long lastSize;
	private long lastAccessed;
	private String nextFilename = "";
	private long nextModified;
	private long nextDownloadId;
	/**
	 * DownloadTask polls while this is 1 and treats any value other than 2 afterwards as a
	 * failure; getEvictionCandidates skips rows at 1.
	 */
	private int status = 0;

	public DownloadRecord() {
	}

	/**
	 * Reads each column by name, so the cursor must carry every column used here;
	 * getColumnIndexOrThrow raises IllegalArgumentException if one is absent. The next copy's
	 * modified time lives in the column named nexmodified.
	 */
	private DownloadRecord(Cursor cursor) {
		this();
		id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
		urlHash = cursor.getString(cursor.getColumnIndexOrThrow("urlhash"));
		status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
		sourceId = cursor.getString(cursor.getColumnIndexOrThrow("sourceid"));
		preserve = cursor.getInt(cursor.getColumnIndexOrThrow("preserve")) != 0;
		lastFilename = cursor.getString(cursor.getColumnIndexOrThrow("lastfilename"));
		lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("lastmodified"));
		lastDownloadId = cursor.getLong(cursor.getColumnIndexOrThrow("lastdownloadid"));
		lastSize = cursor.getLong(cursor.getColumnIndexOrThrow("lastsize"));
		lastAccessed = cursor.getLong(cursor.getColumnIndexOrThrow("lastaccessed"));
		nextFilename = cursor.getString(cursor.getColumnIndexOrThrow("nextfilename"));
		nextModified = cursor.getLong(cursor.getColumnIndexOrThrow("nexmodified"));
		nextDownloadId = cursor.getLong(cursor.getColumnIndexOrThrow("nextdownloadid"));
	}

	/**
	 * Builds an unsaved record for url: the hash comes from computeUrlHash, the title from the
	 * last path segment and the MIME type from MediaUtil; id stays 0 until insert.
	 */
	public DownloadRecord(String url) {
		this();
		Uri uri = Uri.parse(url);
		urlHash = computeUrlHash(url);
		title = uri.getLastPathSegment();
		mimeType = MediaUtil.mimeTypeOf(url);
	}

	/**
	 * Runs one query on downloads with a where clause and its ? arguments. A null orderBy sorts by
	 * newest next copy, then newest last copy, then title and id. Returns an empty list when no
	 * row matches.
	 */
	private static List<DownloadRecord> queryDownloads(String selection, String[] selectionArgs, String orderBy) {
		List<DownloadRecord> downloads = new ArrayList<DownloadRecord>();
		if (orderBy == null) {
			orderBy = "nexmodified DESC, lastmodified DESC, title ASC, id ASC";
		}
		DownloadDatabase db = DownloadDatabase.getInstance();
		SQLiteDatabase cursorDb = db.acquireDatabase();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("downloads");
			Cursor cursor = qb.query(cursorDb, DownloadSchema.columns, selection, selectionArgs, null, null, orderBy);
			try {
				// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
				// runs.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					downloads.add(new DownloadRecord(cursor));
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.releaseDatabase();
		}

		return downloads;
	}

	/**
	 * Takes URLs, not hashes. The result is keyed by the original URL and holds only the URLs that
	 * have a row.
	 */
	public static Map<String, DownloadRecord> getByUrlHashes(List<String> urls) {
		return queryByUrlHashes(urls);
	}

	private static Map<String, DownloadRecord> queryByUrlHashes(List<String> urls) {
		Map<String, DownloadRecord> downloads = new HashMap<String, DownloadRecord>();
		DownloadDatabase db = DownloadDatabase.getInstance();
		SQLiteDatabase cursorDb = db.acquireDatabase();
		try {
			// hashes are queried in batches of 100 per IN clause
			final int inLimit = 100;
			// Each pass covers up to inLimit URLs. With 250 URLs, lower takes the values 0, 100
			// and 200, giving IN lists of 100, 100 and 50 hashes.
			for (int lower = 0; lower < urls.size(); lower += inLimit) {
				// Maps each hash back to its URL, so a row found by urlhash is returned under the
				// caller's URL; duplicate URLs in the input collapse into one entry.
				Map<String, String> urlMap = new HashMap<String, String>();
				List<String> hashes = new ArrayList<String>();
				for (int curr = lower; curr < urls.size() && curr < lower + inLimit; curr++) {
					String url = urls.get(curr);
					String hash = computeUrlHash(url);
					urlMap.put(hash, url);
					// Hashes go into the IN list as quoted literals, so this query passes no
					// selection arguments.
					hashes.add("'" + hash + "'");
				}

				String selection = "urlhash IN (" + StringUtils.join(hashes, ',') + ")";
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("downloads");
				Cursor cursor = qb.query(cursorDb, DownloadSchema.columns, selection, null, null, null, null);
				try {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						DownloadRecord download = new DownloadRecord(cursor);
						// If two rows share a hash, the one later in cursor order replaces the
						// earlier one under the same URL key.
						downloads.put(urlMap.get(download.getUrlHash()), download);
					}
				} finally {
					cursor.close();
				}
			}
		} finally {
			db.releaseDatabase();
		}

		return downloads;
	}

	/**
	 * A downloadId of 0 returns null without querying. Otherwise the id may match either copy's
	 * id, and the first row in the default order is returned, or null if none matches.
	 */
	public static DownloadRecord findByDownloadId(long downloadId) {
		DownloadRecord download = null;
		if (downloadId != 0) {
			List<DownloadRecord> downloads = queryDownloads("lastdownloadid = ? OR nextdownloadid = ?",
					new String[] { Long.toString(downloadId), Long.toString(downloadId) }, null);
			if (downloads.size() != 0) {
				download = downloads.get(0);
			}
		}

		return download;
	}

	/**
	 * A null or empty url returns null. Otherwise this is a one-URL batch lookup that yields the
	 * matching record or null.
	 */
	public static DownloadRecord findByUrl(String url) {
		DownloadRecord download = null;
		if (url != null && !url.equals("")) {
			List<String> urls = new ArrayList<String>();
			urls.add(url);
			download = queryByUrlHashes(urls).get(url);
		}

		return download;
	}

	public static List<DownloadRecord> findBySourceId(String sourceId) {
		return queryDownloads("sourceid = ?", new String[] { sourceId }, null);
	}

	/**
	 * The same URL always gives the same key: its UTF-8 bytes are digested with SHA-256, then
	 * encoded as URL-safe Base64 with no padding or line breaks, so the 32-byte digest becomes 43
	 * characters. Checked exceptions are rethrown unchecked.
	 */
	public static String computeUrlHash(String url) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		}

		byte[] urlBytes = null;
		try {
			urlBytes = url.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		byte[] shaHash = md.digest(urlBytes);
		return Base64.encodeToString(shaHash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public static List<DownloadRecord> getAll() {
		return queryDownloads(null, null, null);
	}

	/**
	 * Returns rows that are not preserved, have a last download id and are not at status 1. They
	 * are ordered least recently accessed first, then oldest lastmodified, then smallest lastsize,
	 * then id.
	 */
	public static List<DownloadRecord> getEvictionCandidates() {
		return queryDownloads("preserve = 0 AND lastdownloadid != 0 AND status != 1", null,
				"lastaccessed ASC, lastmodified ASC, lastsize ASC, id ASC");
	}

	/**
	 * Reads only the lastsize column and adds it up over all rows in Java; an empty table gives 0.
	 */
	public static long totalSize() {
		String[] projection = new String[] { "lastsize" };
		long total = 0;
		DownloadDatabase db = DownloadDatabase.getInstance();
		SQLiteDatabase cursorDb = db.acquireDatabase();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("downloads");
			Cursor cursor = qb.query(cursorDb, projection, null, null, null, null, null);
			try {
				int lastSizeIndex = cursor.getColumnIndexOrThrow("lastsize");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					total += cursor.getLong(lastSizeIndex);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.releaseDatabase();
		}

		return total;
	}

	/**
	 * Shared by insert and update. id is left out, so the field's value is never written to the
	 * row.
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("urlhash", urlHash);
		values.put("status", status);
		values.put("title", title);
		values.put("description", description);
		values.put("mimetype", mimeType);
		values.put("sourceid", sourceId);
		values.put("preserve", preserve ? 1 : 0);
		values.put("lastfilename", lastFilename);
		values.put("lastmodified", lastModified);
		values.put("lastdownloadid", lastDownloadId);
		values.put("lastsize", lastSize);
		values.put("lastaccessed", lastAccessed);
		values.put("nextfilename", nextFilename);
		values.put("nexmodified", nextModified);
		values.put("nextdownloadid", nextDownloadId);

		return values;
	}

	public long getId() {
		return id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPreserve(boolean preserve) {
		this.preserve = preserve;
	}

	public String getUrlHash() {
		return urlHash;
	}

	public void setLastDownloadId(long lastDownloadId) {
		this.lastDownloadId = lastDownloadId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setLastSize(long lastSize) {
		this.lastSize = lastSize;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getTitle() {
		return title;
	}

	public void setLastAccessed(long lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getDescription() {
		return description;
	}

	public void setNextModified(long nextModified) {
		this.nextModified = nextModified;
	}

	public void setLastFilename(String lastFilename) {
		this.lastFilename = lastFilename;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setNextDownloadId(long nextDownloadId) {
		this.nextDownloadId = nextDownloadId;
	}

	public void setNextFilename(String nextFilename) {
		this.nextFilename = nextFilename;
	}

	public boolean isPreserve() {
		return preserve;
	}

	public String getLastFilename() {
		return lastFilename;
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getLastDownloadId() {
		return lastDownloadId;
	}

	public long getLastSize() {
		return lastSize;
	}

	public String getNextFilename() {
		return nextFilename;
	}

	public long getNextModified() {
		return nextModified;
	}

	public long getNextDownloadId() {
		return nextDownloadId;
	}

	/**
	 * Stores the row id returned by SQLiteDatabase.insert, which is -1 if the insert failed.
	 */
	public void insert() {
		ContentValues values = toContentValues();
		DownloadDatabase db = DownloadDatabase.getInstance();
		SQLiteDatabase cursorDb = db.acquireDatabase();
		try {
			id = cursorDb.insert("downloads", null, values);
		} finally {
			db.releaseDatabase();
		}
	}

	/**
	 * Writes every column to the rows with this urlhash and returns true if at least one row
	 * changed; a record never inserted returns false.
	 */
	public boolean update() {
		boolean success = false;
		String[] selectionArgs = { urlHash };
		ContentValues values = toContentValues();
		DownloadDatabase db = DownloadDatabase.getInstance();
		SQLiteDatabase cursorDb = db.acquireDatabase();
		int count = 0;
		try {
			count = cursorDb.update("downloads", values, "urlhash = ?", selectionArgs);
			success = count > 0;
		} finally {
			db.releaseDatabase();
		}

		return success;
	}

	/**
	 * Removes the rows with this urlhash and returns true if at least one was deleted; the object
	 * keeps its field values.
	 */
	public boolean delete() {
		boolean success = false;
		String[] selectionArgs = { urlHash };
		DownloadDatabase db = DownloadDatabase.getInstance();
		SQLiteDatabase cursorDb = db.acquireDatabase();
		int count = 0;
		try {
			count = cursorDb.delete("downloads", "urlhash = ?", selectionArgs);
			success = count > 0;
		} finally {
			db.releaseDatabase();
		}

		return success;
	}
}
