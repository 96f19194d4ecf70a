/*
 * Builds logs in the app's semicolon-separated text format for the tests, and clears the app's
 * folders between tests. record and header each produce one line, and flight produces four records
 * of one flight. log writes a header and its records into the logs folder through write. andWait
 * runs an action, joins each new thread that is still alive after it, then drains the main looper
 * so that messages those threads posted reach the UI.
 */
package com.prireto.multiwii.kmlconverter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Hand-written logs in the app's format, and a wait for the converters' worker threads.
 */
class Fixture {
    // positions of a record's values
    static final int TIME = 0, HEAD = 7, MAGX = 8, ALT = 12, ANGX = 13, ANGY = 14, LAT = 15, LON = 16,
            SATS = 17, FIX = 18, SPEED = 19, MODE = 20, THROTTLE = 21, VBAT = 30, AMP = 31, MOTOR = 32,
            I2C = 48, CYCLE = 49;

    /**
     * Gives the local-time epoch millis of a day in March 2015. clear() zeroes the seconds and
     * millis, so results are exact whole minutes; for example, time(2, 9, 15) is 2 March 2015
     * 09:15:00.000 in the default time zone.
     */
    static long time(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2015, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** A record with every value 0 but the given position/value pairs. */
    static String record(Object... pairs) {
        // Every one of the Logs.RECORD_VALUES slots starts as "0". The pairs must alternate an
        // Integer position with its value: an odd count runs off the array at pairs[i + 1], and a
        // repeated position keeps the later value.
        String[] v = new String[Logs.RECORD_VALUES];
        Arrays.fill(v, "0");
        for (int i = 0; i < pairs.length; i += 2)
            v[(Integer) pairs[i]] = String.valueOf(pairs[i + 1]);
        // String.valueOf writes doubles as Java prints them, so ALT 0.0 becomes "0.0" and 10.5
        // becomes "10.5".
        return String.join(";", v);
    }

    static String header(String controller, int multiType, String model, long start, long stop, long records, boolean gps) {
        // The tests read the fields in this order: log version 3, flight controller, board SPRF,
        // hardware revision 2, multiType, model, start, stop, record count, and a GPS flag written
        // as 1 or 0.
        return "3;" + controller + ";SPRF;2;" + multiType + ";" + model + ";" + start + ";" + stop + ";" + records + ";" + (gps ? 1 : 0);
    }

    /** The GPS flight: four records a second apart, in three GPS modes. */
    static String[] flight(long t) {
        // The records come at t, t + 1000, t + 2000 and t + 3000 ms with fix 1, and their mode is
        // 0, 0, 1 and 2. Only the first sets the MAGX values, and only the last leaves ANGX and
        // ANGY at 0.
        return new String[]{
                record(TIME, t, HEAD, 10, MAGX, 11, MAGX + 1, 12, MAGX + 2, 13, ALT, 0.0, ANGX, 1, ANGY, 2, LAT, 520000000, LON, 130000000, SATS, 7, FIX, 1,
                        THROTTLE, 1000, VBAT, 126, AMP, 500, MOTOR, 1100, MOTOR + 1, 1100, MOTOR + 2, 1100, MOTOR + 3, 1100, CYCLE, 2800),
                record(TIME, t + 1000, HEAD, -90, ALT, 10.5, ANGX, 5, ANGY, -10, LAT, 520010000, LON, 130000000, SATS, 8, FIX, 1, SPEED, 500,
                        THROTTLE, 1500, VBAT, 120, AMP, 1500, MOTOR, 1500, MOTOR + 1, 1500, MOTOR + 2, 1500, MOTOR + 3, 1500, I2C, 1, CYCLE, 3000),
                record(TIME, t + 2000, HEAD, 45, ALT, 20.0, ANGX, -3, ANGY, 4, LAT, 520020000, LON, 130010000, SATS, 9, FIX, 1, SPEED, 1000, MODE, 1,
                        THROTTLE, 1600, VBAT, 118, AMP, 2000, MOTOR, 1600, MOTOR + 1, 1600, MOTOR + 2, 1600, MOTOR + 3, 1600, I2C, 2, CYCLE, 3100),
                record(TIME, t + 3000, HEAD, 0, ALT, 5.0, LAT, 520020000, LON, 130020000, SATS, 6, FIX, 1, SPEED, 200, MODE, 2,
                        THROTTLE, 1100, VBAT, 115, AMP, 800, MOTOR, 1200, MOTOR + 1, 1200, MOTOR + 2, 1200, MOTOR + 3, 1200, I2C, 2, CYCLE, 2900)};
    }

    static String write(String folder, String name, String... lines) throws IOException {
        // mkdirs creates any missing parents, and its result is ignored, so a folder that already
        // exists is fine.
        new File(folder).mkdirs();
        File file = new File(folder, name);
        // FileWriter replaces an existing file. With no lines the file is left empty, which is how
        // the empty logs are made. Every line, including the last, ends in "\n".
        FileWriter w = new FileWriter(file);
        for (String line : lines)
            w.write(line + "\n");
        w.close();
        return file.getPath();
    }

    /** Writes a log of the given header and records into the logs folder. */
    static String log(String name, String header, String... records) throws IOException {
        String[] lines = new String[records.length + 1];
        lines[0] = header;
        System.arraycopy(records, 0, lines, 1, records.length);
        // The header comes first, then the records in the order given.
        return write(Folders.FULL_PATH_TO_LOGS_FOLDER, name, lines);
    }

    /** Empties the app's folders, which outlive a test. */
    static void clean() {
        // Removes the app folder itself, not just its contents, so whatever runs next must create
        // the folders again.
        delete(new File(Folders.FULL_PATH_TO_APP_FOLDER));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete fails on a directory that is not empty.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /** Runs the action, waits for the threads it started, then hands their messages to the UI. */
    static void andWait(Runnable action) throws InterruptedException {
        // A snapshot of the live threads taken before the action. Afterwards, any thread not in it
        // is joined for at most 20 s each; a thread that has already ended is no longer listed and
        // needs no join.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread))
                thread.join(20000);
        // Runs what the finished threads posted to the main looper, such as UI updates, before the
        // caller checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
