/*
 * Holds the week-by-week pregnancy content (key point, baby changes, mother changes, required
 * reading) for one week as a Bmob cloud object. After loading, translate rewrites every text field
 * in place through TranslateUtils. saveData and loadData turn the object into a fixed-order binary
 * record for a local cache: the week int followed by four UTF strings. The two methods must change
 * together, or a cached record is read into the wrong fields.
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

public class PregnancyInfo extends BmobObject implements ITranslate,
		IDataCache {

	private int week;
	private String mainPoint;
	private String babyChanged;
	private String motherChanged;
	private String requiredReading;

	public PregnancyInfo() {

	}

	public PregnancyInfo(int week, String mainPoint, String babyChanged,
			String motherChanged, String requiredReading) {
		this.week = week;
		this.mainPoint = mainPoint;
		this.babyChanged = babyChanged;
		this.motherChanged = motherChanged;
		this.requiredReading = requiredReading;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getMainPoint() {
		return mainPoint;
	}

	public void setMainPoint(String mainPoint) {
		this.mainPoint = mainPoint;
	}

	public String getBabyChanged() {
		return babyChanged;
	}

	public void setBabyChanged(String babyChanged) {
		this.babyChanged = babyChanged;
	}

	public String getMotherChanged() {
		return motherChanged;
	}

	public void setMotherChanged(String motherChanged) {
		this.motherChanged = motherChanged;
	}

	public String getRequiredReading() {
		return requiredReading;
	}

	public void setRequiredReading(String requiredReading) {
		this.requiredReading = requiredReading;
	}

	@Override
	public void translate(Context context) {
		// The four strings are translated one by one, while week stays as it is. Calling translate
		// twice passes already translated text through TranslateUtils again.
		mainPoint = TranslateUtils.translate(context, mainPoint);
		babyChanged = TranslateUtils.translate(context, babyChanged);
		motherChanged = TranslateUtils.translate(context, motherChanged);
		requiredReading = TranslateUtils.translate(context, requiredReading);
	}

	@Override
	public void saveData(DataOutputStream outputStream) {
		// A null stream skips writing. If an IOException occurs midway, it is only printed, so a
		// record can end after the week or after any string.
		if (outputStream != null) {
			try {
				outputStream.writeInt(week);
				// All four strings must be non-null, because writeUTF throws NullPointerException
				// on null and the catch handles only IOException.
				outputStream.writeUTF(mainPoint);
				outputStream.writeUTF(babyChanged);
				outputStream.writeUTF(motherChanged);
				outputStream.writeUTF(requiredReading);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream inputStream) {
		try {
			// The check only asks whether any bytes are readable right now. If the stream holds
			// fewer than a full record, a later readUTF throws EOFException, which is printed, and
			// the fields read before it keep their new values.
			if (inputStream != null && inputStream.available() > 0) {
				// The read order must mirror saveData exactly: week, mainPoint, babyChanged,
				// motherChanged, requiredReading.
				week = inputStream.readInt();
				mainPoint = inputStream.readUTF();
				babyChanged = inputStream.readUTF();
				motherChanged = inputStream.readUTF();
				requiredReading = inputStream.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "PregnancyInfo{" +
				"week=" + week +
				", mainPoint='" + mainPoint + '\'' +
				", babyChanged='" + babyChanged + '\'' +
				", motherChanged='" + motherChanged + '\'' +
				", requiredReading='" + requiredReading + '\'' +
				'}';
	}
}
