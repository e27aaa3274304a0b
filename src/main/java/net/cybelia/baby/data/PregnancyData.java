/*
 * Holds one week's pregnancy record: an id, a week number and four text fields. It can be built
 * directly, read from the current row of a database cursor, or rebuilt from a Parcel so it can be
 * passed between Android components. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order, since a Parcel is read back by position.
 */
package net.cybelia.baby.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class PregnancyData implements Parcelable {

    /**
     * Used by the Android framework to recreate instances and arrays from a Parcel; it must stay a
     * public static field named CREATOR.
     */
    public static final Parcelable.Creator<PregnancyData> CREATOR = new Parcelable.Creator<PregnancyData>() {
        @Override
        public PregnancyData createFromParcel(Parcel in) {
            return new PregnancyData(in);
        }

        @Override
        public PregnancyData[] newArray(int size) {
            return new PregnancyData[size];
        }
    };

    private int id;
    private int week;
    private String mainPoint;
    private String babyChanged;
    private String motherChanged;
    private String requiredReading;

    public PregnancyData(int id, int week, String mainPoint, String babyChanged,
            String motherChanged, String requiredReading) {
        this.id = id;
        this.week = week;
        this.mainPoint = mainPoint;
        this.babyChanged = babyChanged;
        this.motherChanged = motherChanged;
        this.requiredReading = requiredReading;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row. A query
     * lacking any of these columns makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public PregnancyData(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        week = cursor.getInt(cursor.getColumnIndexOrThrow("week"));
        mainPoint = cursor.getString(cursor.getColumnIndexOrThrow("main_point"));
        babyChanged = cursor.getString(cursor.getColumnIndexOrThrow("baby_changed"));
        motherChanged = cursor.getString(cursor.getColumnIndexOrThrow("mother_changed"));
        requiredReading = cursor.getString(cursor.getColumnIndexOrThrow("required_reading"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, then four strings.
     */
    private PregnancyData(Parcel parcel){
        id = parcel.readInt();
        week = parcel.readInt();
        mainPoint = parcel.readString();
        babyChanged = parcel.readString();
        motherChanged = parcel.readString();
        requiredReading = parcel.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
    public String toString() {
        return "PregnancyData [id=" + id + ", week=" + week + ", mainPoint="
                + mainPoint + ", babyChanged=" + babyChanged
                + ", motherChanged=" + motherChanged + ", requiredReading="
                + requiredReading + "]";
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same position in the Parcel constructor,
        // or later fields come back shifted.
        dest.writeInt(id);
        dest.writeInt(week);
        dest.writeString(mainPoint);
        dest.writeString(babyChanged);
        dest.writeString(motherChanged);
        dest.writeString(requiredReading);
    }
}
