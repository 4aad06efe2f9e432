/*
 * Holds two string lists, holiday and rest, and lets them travel in a Parcel. writeToParcel writes
 * holiday and then rest, and the Parcel constructor reads them back in that same order. Any added
 * field must be written and read at the same position in both.
 */
package app.holiday;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HolidayData implements Parcelable {
    public List<String> holiday;
    public List<String> rest;

    @Override
    public String toString() {
        return "HykbData{" +
                "holiday=" + holiday +
                ", rest=" + rest +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(holiday);
        dest.writeStringList(rest);
    }

    public HolidayData() {

    }

    /**
     * Reads the lists in the order writeToParcel wrote them; a null list written there comes back
     * as null.
     */
    public HolidayData(Parcel in) {
        holiday = in.createStringArrayList();
        rest = in.createStringArrayList();
    }

    public static final Creator<HolidayData> CREATOR = new Creator<HolidayData>() {
        @Override
        public HolidayData createFromParcel(Parcel source) {
            return new HolidayData(source);
        }

        @Override
        public HolidayData[] newArray(int size) {
            return new HolidayData[size];
        }
    };
}
