/*
 * Reports the device's current offset from UTC, in whole hours, to JavaScript through a promise.
 */
package net.rensatix.selretra;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Date;
import java.util.TimeZone;

public class RSCUtilities extends ReactContextBaseJavaModule {

    RSCUtilities(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void getUTCOffset(Promise promise) {

        Date date = new Date();


        System.out.println("TIMEZONE:::");
        System.out.println(TimeZone.getDefault());

        // getOffset includes daylight saving at this instant. Integer division truncates toward
        // zero, so +5:30 (19,800,000 ms) yields 5 and -3:30 yields -3.
        int utcOffset=TimeZone.getDefault().getOffset(date.getTime()) / 1000  / 60 / 60;

        promise.resolve(utcOffset);
    }

    @Override
    public String getName() {
        return "RSCUtilities";
    }
}
