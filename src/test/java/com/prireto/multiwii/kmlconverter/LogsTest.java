/*
 * Checks Logs against files written into a JUnit temporary folder, which the rule deletes after
 * each test. One test walks readNextLine through good, blank, malformed and truncated lines: it
 * expects 1 for a parsed record, 0 for an unusable line and -1 at the end, and expects an unusable
 * line to leave the last good values in D. The other test expects ReadLogInfo to throw an
 * IOException for a missing or malformed header.
 */
package com.prireto.multiwii.kmlconverter;

import static com.prireto.multiwii.kmlconverter.Fixture.*;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;

public class LogsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The file is always named test.log. The checks after open expect the header fields in D to be
     * filled already once PrepareToRead returns.
     */
    Logs open(String... lines) throws IOException {
        Logs log = new Logs(write(folder.getRoot().getPath(), "test.log", lines));
        log.PrepareToRead();
        return log;
    }

    @Test
    public void recordsFillDataAndLinesWithoutOneLeaveIt() throws Exception {
        String[] flight = flight(1000);
        // With t = 1000, flight[2] holds ";2000;" only as its AMP value, so replace turns that amp
        // into "x". flight[3] is cut to its first 40 characters, and the last record has fix 0.
        Logs log = open(header("CLFL", 25, "Hexa", 1000, 4000, 4, true), flight[1], "", flight[2].replace(";2000;", ";x;"),
                flight[3].substring(0, 40), record(TIME, 5000, FIX, 0, ALT, 7.5));
        assertEquals("CLFL Hexa 25 4 true", log.D.FlightControlerIdentifier + " " + log.D.modelName + " "
                + log.D.info.multiType + " " + log.D.numberOfLines + " " + log.D.GPSavailable);

        // flight[1] is the record at t + 1000, so its timestamp is 2000 and its altitude 10.5.
        assertEquals(1, log.readNextLine());
        assertEquals(2000, log.D.info.timestamp);
        assertEquals(10.5f, log.D.imu.alt, 0f);
        assertEquals(-90f, log.D.imu.head, 0f);
        assertEquals(520010000, log.D.gps.GPS_latitude);
        assertEquals(500, log.D.gps.GPS_speed);
        assertEquals(1500, log.D.motors_servos.mot[3]);
        assertEquals(3000, log.D.info.cycleTime);
        assertEquals(25, log.D.info.multiType);
        assertTrue(log.D.GPSavailable);

        // The blank line, the non-numeric amp and the truncated record each give 0 and keep the
        // values of flight[1].
        for (int i = 0; i < 3; i++) {
            assertEquals("line " + i, 0, log.readNextLine());
            assertEquals(2000, log.D.info.timestamp);
            assertEquals(10.5f, log.D.imu.alt, 0f);
        }

        assertEquals(1, log.readNextLine());
        assertEquals(7.5f, log.D.imu.alt, 0f);
        // The header claimed GPS, but after a record with fix 0, GPSavailable reads false.
        assertFalse(log.D.GPSavailable);
        assertEquals(-1, log.readNextLine());
        // At the end of the file, the last good record's timestamp 5000 stays in place.
        assertEquals(5000, log.D.info.timestamp);
        log.CloseFile();
    }

    @Test
    public void unreadableHeadersThrow() throws Exception {
        // Three headers: null stands for a file with no lines at all, the second has only nine
        // fields (no GPS flag), and the third has "four" as its record count.
        String[] headers = {null, "3;MWII;X;2;3;Quad;1000;2000;4", "3;MWII;X;2;3;Quad;1000;2000;four;1"};
        for (String header : headers) {
            Logs log = new Logs(header == null ? write(folder.getRoot().getPath(), "empty.log") : write(folder.getRoot().getPath(), "h.log", header));
            try {
                log.ReadLogInfo();
                fail(header);
            } catch (IOException e) {
                // The message must end with the file's .log name.
                assertTrue(e.getMessage(), e.getMessage().endsWith(".log"));
            }
        }
    }
}
