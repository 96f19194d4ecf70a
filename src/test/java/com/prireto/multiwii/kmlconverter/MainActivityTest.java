/*
 * Robolectric tests of MainActivity against three logs written into the app's real logs folder
 * before each test: a tri on 1 March, and a wing and a quad on 2 March. They cover the day and log
 * spinners, the info text, the map button, the calendar dialog, damaged logs, sharing, back
 * navigation through the flipper's pages and the licence check. Each test first calls start, which
 * also runs the work the activity posted to the main looper.
 */
package com.prireto.multiwii.kmlconverter;

import static com.prireto.multiwii.kmlconverter.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start; info and mapButton read its views, so they must run after start.
     */
    MainActivity activity;

    @Before
    public void logs() throws Exception {
        clean();
        // The tri runs from 10:00 to 10:05 with one record and no GPS. The wing runs from 09:15 to
        // 09:27 + 34 s, which is 12 min 34 s, with GPS and type 8. The quad has the GPS flight's
        // records, but its header says no GPS.
        log("tri.log", header("MWII", 1, "Tri", time(1, 10, 0), time(1, 10, 5), 1, false), record(TIME, time(1, 10, 0)));
        log("wing.log", header("INAV", 8, "Wing", time(2, 9, 15), time(2, 9, 27) + 34000, 4, true), flight(time(2, 9, 15)));
        log("quad.log", header("MWII", 3, "Quad", time(2, 14, 30), time(2, 14, 31), 4, false), flight(time(2, 14, 30)));
    }

    MainActivity start() {
        // setup takes the activity through create, start and resume. The idle then delivers the
        // messages posted meanwhile.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    String info() {
        return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
    }

    int mapButton() {
        return activity.findViewById(R.id.imageButtonMap).getVisibility();
    }

    @Test
    public void startListsDaysAndShowsNewestLog() {
        start();
        // Two distinct days. The newer one, 2 March, is selected, shown in the form
        // day-month-year.
        assertEquals(2, activity.ListOfDatesS.getCount());
        assertEquals("02-03-2015", activity.ListOfDatesS.getSelectedItem().toString());
        // A label is the model, the start, the flight time as minutes:seconds, and G when the
        // header claims GPS, otherwise a trailing space. The logs run oldest first, and the
        // latest, the quad at 14:30, is selected.
        assertEquals("Wing 09:15 12:34 G", activity.LogsS.getItemAtPosition(0).toString());
        assertEquals("Quad 14:30 1:00 ", activity.LogsS.getSelectedItem().toString());
        // The flight time here is "1:0", without the seconds padding of the label's "1:00".
        // multiType 3 shows as QUADX, and this MWII log has no controller, board or revision
        // lines.
        assertEquals("Model name: Quad\n---\nStart time: 02-03-2015 14:30:00\nStop time: 02-03-2015 14:31:00\n"
                + "Flight time: 1:0\n---\nGPS:false\nModel type:QUADX\n---\nLog file version:3\n", info());
        assertEquals(View.INVISIBLE, mapButton());
        // Start creates the missions KML folder again, although clean removed the whole app
        // folder.
        assertTrue(Folders.FULL_PATH_TO_MISSIONS_KML_FOLDER, new java.io.File(Folders.FULL_PATH_TO_MISSIONS_KML_FOLDER).isDirectory());
    }

    @Test
    public void pickingALogShowsItsInfoAndMapButton() {
        start();
        activity.LogsS.setSelection(0);
        // The spinner's listener runs through the main looper, so it is idled before the info is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info(), info().contains("Model name: Wing\n"));
        assertTrue(info(), info().contains("GPS:true\nModel type:FLYING_WING\n"));
        // The INAV wing's info carries the controller, board and revision fields from its header.
        assertTrue(info(), info().contains("Flight Controller Identifier:INAV\nBoard Identifier:SPRF\nHardware Revision:2\n"));
        assertEquals(View.VISIBLE, mapButton());
    }

    @Test
    public void pickingADayRefillsTheLogs() {
        start();
        // Position 0 is the older day, 1 March, which holds only the tri.
        activity.ListOfDatesS.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.LogsS.getCount());
        assertEquals("Tri 10:00 5:00 ", activity.LogsS.getSelectedItem().toString());
        assertTrue(info().contains("Model type:TRI\n"));
        assertFalse(info().contains("Flight Controller Identifier"));
    }

    @Test
    public void calendarPicksADay() {
        start();
        // A RoboMenuItem with the menu id calls the handler directly, without opening the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_Select_from_calendar));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months start at 0, so 2 picks 1 March 2015.
        picker.updateDate(2015, 2, 1);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.LogsS.getCount());
        // After a calendar pick, the log spinner lists file names such as tri.log rather than
        // model labels.
        assertEquals("tri.log", activity.LogsS.getSelectedItem().toString());
        assertTrue(info().contains("Model name: Tri\n"));
    }

    @Test
    public void damagedLogsStayListed() throws Exception {
        // An unfinished log: a GPS header with stop 0, record count 0 and no records.
        log("unfinished.log", header("MWII", 3, "Crash", time(2, 16, 0), 0, 0, true));
        write(Folders.FULL_PATH_TO_LOGS_FOLDER, "empty.log");
        // empty.log has no header at all. Its modification time is set to 2 March 17:00, and the
        // test expects it on that day and selected as the newest.
        new java.io.File(Folders.FULL_PATH_TO_LOGS_FOLDER, "empty.log").setLastModified(time(2, 17, 0));
        start();
        // Position 2 comes after the wing at 09:15 and the quad at 14:30. The flight time is
        // replaced by "corrupted file".
        assertEquals("Crash 16:00 corrupted file G", activity.LogsS.getItemAtPosition(2).toString());
        assertEquals("empty.log", activity.LogsS.getSelectedItem().toString());
        assertEquals(View.INVISIBLE, mapButton());
        // The unreadable file is reported by a toast, but the activity keeps running.
        assertEquals("Not a log file: empty.log", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bigInfoIsShared() {
        start();
        activity.findViewById(R.id.textView2).performClick();
        // Clicking the info text flips to page 2, where tvBig shows the same text.
        assertEquals(2, activity.flipper.getDisplayedChild());
        assertEquals(info(), activity.tvBig.getText().toString());
        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The chooser wraps a text/plain intent whose text is the app name, a blank line and the
        // info.
        assertEquals("Flight Log Converter\n\n" + info(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backReturnsToTheMainPageThenLeaves() {
        start();
        activity.findViewById(R.id.buttonConverter).performClick();
        // The converter button flips to page 3, headed "Convert " plus the selected log's label.
        assertEquals(3, activity.flipper.getDisplayedChild());
        assertEquals("Convert Quad 14:30 1:00 ", ((TextView) activity.findViewById(R.id.textViewNameToConvert)).getText().toString());
        activity.onBackPressed();
        assertEquals(0, activity.flipper.getDisplayedChild());
        // Page 1 with the action bar hidden: back must both return to page 0 and show the bar
        // again.
        activity.flipper.setDisplayedChild(1);
        activity.getSupportActionBar().hide();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.flipper.getDisplayedChild());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.isFinishing());
        // Only a back press on page 0 finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceCheckRefusesFromTheSixthStart() {
        // The licence stub refuses every check. The first five starts, each torn down fully, still
        // keep running; the sixth shows "Error 1" and finishes.
        for (int i = 1; i <= 5; i++) {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("start " + i, c.get().isFinishing());
            c.pause().stop().destroy();
        }
        start();
        assertEquals("Error 1", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
