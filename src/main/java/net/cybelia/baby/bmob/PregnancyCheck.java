/*
 * Models one pregnancy check (times, week, description) as a Bmob cloud object. It can translate
 * its description in place and write or read its fields on a data stream for a local cache.
 * saveData and loadData must keep the same field order: times, week, then description.
 */
package net.cybelia.baby.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.baby.data.IDataCache;
import net.cybelia.baby.data.ITranslate;
import net.cybelia.baby.util.TranslateUtils;

public class PregnancyCheck extends BmobObject implements ITranslate,
		IDataCache {

	private int times;
	private int week;
	private String description;

	public PregnancyCheck() {

	}

	public PregnancyCheck(int times, int week, String description) {
		this.times = times;
		this.week = week;
		this.description = description;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void translate(Context context) {
		// Only the description text goes through translation; times and week stay unchanged.
		description = TranslateUtils.translate(context, description);
	}

	@Override
	public void saveData(DataOutputStream outputStream) {
		// A null stream writes nothing. An IOException is printed and swallowed, so the stream may
		// hold a partial record.
		if (outputStream != null) {
			try {
				outputStream.writeInt(times);
				outputStream.writeInt(week);
				// The description must be non-null, because DataOutputStream.writeUTF throws
				// NullPointerException on null, and this catch only handles IOException.
				outputStream.writeUTF(description);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream inputStream) {
		try {
			// When nothing is available, for example on an empty cache file, the fields keep their
			// current values instead of being reset.
			if (inputStream != null && inputStream.available() > 0) {
				times = inputStream.readInt();
				week = inputStream.readInt();
				description = inputStream.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "PregnancyCheck{" +
				"times=" + times +
				", week=" + week +
				", description='" + description + '\'' +
				'}';
	}
}
