package app.core;

import app.holiday.HolidayData;

/**
 * Result of the holiday list fetch, delivered on the main thread.
 */
public interface HolidayCallback {

    void onSuccess(HolidayData data);

    /**
     * Called instead of onSuccess; code and msg tell why the fetch failed.
     */
    void onFailed(int code, String msg);
}
