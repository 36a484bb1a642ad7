/*
 * Records error messages with a timestamp in the errorrec table and exposes a count, a full
 * listing and a clear operation. All of these go through the inherited create, query, queryAll and
 * delete helpers.
 */
package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.caltario.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 错误记录类
 */
public class FaultTable extends Rootdb {
	public static final String table_name = "errorrec";
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public FaultTable(Context context) {
		super(context);
	}

	/**
	 * The count is found by loading every row and taking the list size; a null result counts as 0.
	 */
	public int getRecNum(Context context) throws Exception {
		int num = 0;
		ArrayList<String[]> errorlist = query(table_name, null, null, null,
				null, null, null);
		if (errorlist != null) {
			num = errorlist.size();
		}
		return num;
	}

	public void registerErrorRecord(String expMessage, Context context) {
		try {
			ContentValues cv = new ContentValues();
			// The time is local time to the second, in "yyyy-MM-dd HH:mm:ss" form.
			cv.put("occurtime", sdf.format(new Date()));
			// Messages are cut to their first 2024 characters. A null or empty message leaves
			// recorddesc unset, but the row is still written with its time.
			if (!StringUtil.isEmptyOrNull(expMessage)) {
				cv.put("recorddesc",
						expMessage.length() > 2024 ? expMessage.substring(0,
								2024) : expMessage);
			}
			create(table_name, cv);
		} catch (Exception e1) {
			Log.e("Record error failure!", e1.getMessage(), e1);
		}
	}

	public void clearRecordData() {
		delete(table_name, null, null);
	}

	public ArrayList<String[]> queryData() {
		return queryAll(table_name);
	}
}
