package com.thjhsoft.protocal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Replacement for the children-mode library's state: whether children mode is on, the daily limit
 * in minutes, and today's used time, kept in SharedPreferences.
 */
public class ChildrenModeUtils {
	private static final ChildrenModeUtils instance = new ChildrenModeUtils();
	private SharedPreferences prefs;
	private long limitMillis;
	private long start;

	public static ChildrenModeUtils getInstance() {
		return instance;
	}

	public void init(Context context, long minutes) {
		prefs = context.getSharedPreferences("children_mode", Context.MODE_PRIVATE);
		limitMillis = minutes * 60000;
		start = SystemClock.elapsedRealtime();
	}

	public boolean isChildrenMode() {
		return prefs.getBoolean("mode", false);
	}

	void setChildrenMode(boolean on) {
		prefs.edit().putBoolean("mode", on).apply();
	}

	public boolean inUsingTime(Context context) {
		return !isChildrenMode() || usedToday() + SystemClock.elapsedRealtime() - start < limitMillis;
	}

	public void saveUsingTime(Context context) {
		long now = SystemClock.elapsedRealtime();
		saveUsedToday(usedToday() + now - start);
		start = now;
	}

	/** Today's time starts over, as when the time limit is delayed. */
	void restartUsingTime() {
		saveUsedToday(0);
		start = SystemClock.elapsedRealtime();
	}

	private String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private long usedToday() {
		return today().equals(prefs.getString("day", null)) ? prefs.getLong("used", 0) : 0;
	}

	private void saveUsedToday(long used) {
		prefs.edit().putString("day", today()).putLong("used", used).apply();
	}
}
