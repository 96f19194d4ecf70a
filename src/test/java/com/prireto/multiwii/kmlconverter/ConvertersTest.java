/*
 * Runs MainActivity under Robolectric against two small logs and checks every output path end to
 * end: statistics, graphs, unit settings, the CSV, KMZ, first-person KMZ and GPX converters with
 * sharing, the map hand-off through App, mission-to-KML conversion and how failed runs report.
 * Each test starts from the logs written in the @Before method. Steps that start work are wrapped
 * in andWait, and their results are then read from the activity's views, its converter and its
 * dialogs. The host's default time zone is saved in a field and restored after each test.
 */
package com.prireto.multiwii.kmlconverter;

import static com.prireto.multiwii.kmlconverter.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.CheckBox;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {
    MainActivity activity;
    /**
     * Kept so that restoreZone can put back the zone that setup changes, so other tests on the
     * same JVM are not affected.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void logs() throws Exception {
        // Track times are UTC whatever the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        clean();
        // Two logs one hour apart, only one with GPS; ordered oldest first, nogps.log is at
        // position 0 of the log spinner.
        log("nogps.log", header("MWII", 3, "Quad", time(5, 9, 0), time(5, 9, 1), 4, false), flight(time(5, 9, 0)));
        log("flight.log", header("BTFL", 3, "Racer", time(5, 10, 0), time(5, 10, 1), 4, true), flight(time(5, 10, 0)));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work that setup posted, so the spinners are filled
        // before any test uses them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    void click(final int id) throws InterruptedException {
        // Each click goes through andWait, so the assertions after it see the finished result of
        // the work it started.
        andWait(new Runnable() {
            public void run() {
                activity.findViewById(id).performClick();
            }
        });
    }

    /** Converts the selected log to the format at that position of the converter spinner. */
    String convert(int format) throws InterruptedException {
        click(R.id.buttonConverter);
        // The converter spinner positions used below are 0 CSV, 1 KMZ, 2 first-person KMZ and 3
        // GPX.
        activity.ConvertersS.setSelection(format);
        click(R.id.buttonConvert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A successful run ends with the share question, so finding that dialog shows that the
        // conversion did not fail.
        assertEquals("Do you want to share converted file?", shadowOf(dialog).getMessage().toString());
        return activity.converter.Output;
    }

    static Document xml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // KML and GPX elements sit in XML namespaces; without namespace awareness,
        // getElementsByTagNameNS would find none of them.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    static List<String> texts(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagNameNS("*", tag);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++)
            texts.add(nodes.item(i).getTextContent().trim());
        return texts;
    }

    @Test
    public void statistics() throws Exception {
        click(R.id.buttonStats);
        assertEquals(2, activity.flipper.getDisplayedChild());
        // The maxima and minima come from the flight's four records; 36.0 Km/h is a peak GPS speed
        // of 1000 cm/s, and 3100us is the largest cycle time.
        assertEquals("Maximum altitude : 20.0m\nMaximum speed : 36.0Km/h\nMin-Max GPS Satelites : 6-9\n\n"
                + "Throttle average : 1300\n\nMotor 1 average : 1350\nMotor 2 average : 1350\nMotor 3 average : 1350\n"
                + "Motor 4 average : 1350\n\nMax amperage : 20.0A\nMin Battery : 11.5V\n\nI2C Errors : 2\nMax cycle time : 3100us\n",
                activity.tvBig.getText().toString());
    }

    @Test
    public void settingsChangeTheUnits() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuUserSettings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, intent).setup().get();
        ((ListPreference) settings.findPreference("SpeedUnits")).setValue("2");
        ((ListPreference) settings.findPreference("DistanceUnits")).setValue("6");
        // The result is cancelled, so MainActivity must pick up the new units without an OK result
        // from the settings screen.
        shadowOf(activity).receiveResult(intent, MainActivity.RESULT_CANCELED, null);
        click(R.id.buttonStats);
        String stats = activity.tvBig.getText().toString();
        // The same peaks in the new units: 20 m × 3.28084 = 65.6168 ft, and 36 km/h ÷ 1.609344 =
        // 22.369364 mph.
        assertTrue(stats, stats.startsWith("Maximum altitude : 65.6168ft\nMaximum speed : 22.369364mph\n"));
    }

    @Test
    public void graphsAddAndRemoveSeries() throws Exception {
        click(R.id.buttonGraphs);
        assertEquals(1, activity.flipper.getDisplayedChild());
        // The graph page hides the action bar, so the check confirms that page is really the one
        // showing.
        assertFalse(activity.getSupportActionBar().isShowing());
        LineChart chart = (LineChart) activity.findViewById(R.id.chart1);
        ((CheckBox) activity.findViewById(R.id.checkBoxAltitude)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBoxPitch)).setChecked(true);
        List<LineDataSet> sets = chart.getData().getDataSets();
        // One label per record, four in all, written as minutes:seconds from the start.
        assertEquals("[0:0, 0:1, 0:2, 0:3]", chart.getData().getXVals().toString());
        // Pitch comes first even though Altitude was checked first, so the order of the data sets
        // does not follow the order of the clicks.
        assertEquals("Pitch", sets.get(0).getLabel());
        assertEquals(5f, sets.get(0).getYVals().get(1).getVal(), 0f);
        assertEquals("Altitude", sets.get(1).getLabel());
        assertEquals(20f, sets.get(1).getYVals().get(2).getVal(), 0f);
        ((CheckBox) activity.findViewById(R.id.checkBoxPitch)).setChecked(false);
        // Unchecking removes only that series and keeps the others.
        assertEquals(1, chart.getData().getDataSets().size());
        assertEquals("Altitude", chart.getData().getDataSets().get(0).getLabel());
    }

    @Test
    public void toCsvAndShare() throws Exception {
        String path = convert(0);
        assertEquals(Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES + "/flight.csv", path);
        List<String> rows = Files.readAllLines(new File(path).toPath());
        // One header row plus the four records.
        assertEquals(5, rows.size());
        String[] row = rows.get(1).split(";");
        // Every record row has as many fields as the header.
        assertEquals(rows.get(0).split(";").length, row.length);
        assertEquals(String.valueOf(time(5, 10, 0)), row[0]);
        // Columns 8 to 10 and 15 to 18 match magx to magz and latitude, longitude, satellites and
        // fix in the Logs record order, with latitude changed from degrees times 10^7 to degrees.
        assertEquals("11;12;13", row[8] + ";" + row[9] + ";" + row[10]);
        assertEquals("52.0;13.0;7;1", row[15] + ";" + row[16] + ";" + row[17] + ";" + row[18]);
        assertEquals("2900", rows.get(4).split(";")[49]);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The share intent is started only after the looper runs the button's posted work.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void toKmz() throws Exception {
        String path = convert(1);
        assertEquals(Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES + "/flight.kmz", path);
        // Only the zipped file is left; the bare KML written for the archive is removed.
        assertFalse(new File(Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES, "flight.kml").exists());
        ZipFile kmz = new ZipFile(path);
        Document doc = xml(kmz.getInputStream(kmz.getEntry("flight.kml")));
        assertEquals("flight.kml", texts(doc, "name").get(0));
        // The main KML links to the time-stamped track, which is stored in the same archive as
        // flightgx.kml.
        assertEquals("flightgx.kml", texts(doc, "href").get(0));
        List<String> coordinates = texts(doc, "coordinates");
        // The first path has all four records as longitude,latitude,altitude, including the
        // starting point at altitude 0.
        assertEquals("13.0,52.0,0.0 \n13.0,52.001,10.5 \n13.001,52.002,20.0 \n13.002,52.002,5.0", coordinates.get(0));
        // The next two coordinates are the max-altitude and max-speed placemarks; both fall on the
        // third record, at 20 m and 36 km/h.
        assertEquals("13.001,52.002,20.0", coordinates.get(1));
        assertEquals("13.001,52.002,20.0", coordinates.get(2));
        assertTrue(texts(doc, "name").contains("Max altitude 20m"));
        assertTrue(texts(doc, "name").contains("Max speed 36Km/h"));
        Document gx = xml(kmz.getInputStream(kmz.getEntry("flightgx.kml")));
        assertEquals(4, texts(gx, "when").size());
        // The flight starts at time(5, 10, 0) in the GMT+01:00 zone set in logs(), so its first
        // timestamp reads 09:00:00Z.
        assertEquals("2015-03-05T09:00:00Z", texts(gx, "when").get(0));
        assertEquals("13.001 52.002 20.0", texts(gx, "coord").get(2));
        kmz.close();
    }

    @Test
    public void toFirstPersonKmz() throws Exception {
        String path = convert(2);
        assertEquals(Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES + "/flight.fpv.kmz", path);
        ZipFile kmz = new ZipFile(path);
        Document doc = xml(kmz.getInputStream(kmz.getEntry("flight.kml")));
        kmz.close();
        // Three FlyTo steps for four records, so the first-person tour starts from the second
        // record.
        assertEquals(3, doc.getElementsByTagNameNS("*", "FlyTo").getLength());
        assertEquals("13.0 52.001 10.5 270 100 -5 1.0", texts(doc, "longitude").get(0) + " " + texts(doc, "latitude").get(0) + " "
                + texts(doc, "altitude").get(0) + " " + texts(doc, "heading").get(0) + " " + texts(doc, "tilt").get(0) + " "
                + texts(doc, "roll").get(0) + " " + texts(doc, "duration").get(0));
    }

    @Test
    public void toGpx() throws Exception {
        String path = convert(3);
        assertEquals(Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES + "/flight.gpx", path);
        Document doc = xml(Files.newInputStream(new File(path).toPath()));
        NodeList points = doc.getElementsByTagNameNS("http://www.topografix.com/GPX/1/1", "trkpt");
        // The GPX has three track points, not four; its first point is the second record, at
        // 09:00:01.
        assertEquals(3, points.getLength());
        assertEquals("52.002", points.item(1).getAttributes().getNamedItem("lat").getNodeValue());
        assertEquals("13.001", points.item(1).getAttributes().getNamedItem("lon").getNodeValue());
        assertEquals("[10.5, 20.0, 5.0]", texts(doc, "ele").toString());
        assertEquals("2015-03-05T09:00:01.000Z", texts(doc, "time").get(0));
    }

    @Test
    public void noGpsStopsGpsFormats() throws Exception {
        activity.LogsS.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.buttonConverter);
        activity.ConvertersS.setSelection(3);
        click(R.id.buttonConvert);
        assertEquals("This log file doesn't have GPS data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The run stops before writing anything, so no GPX file is left behind.
        assertFalse(new File(Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES, "nogps.gpx").exists());
    }

    /** The run failed: the progress is gone, a toast says why and no file is offered. */
    void stopped(String why) {
        assertFalse(activity.progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(why));
        // The progress dialog is still the latest dialog, so no share question was opened after
        // the failure.
        assertSame(activity.progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedRunsStopAndSayWhy() throws Exception {
        File converted = new File(Folders.FULL_PATH_TO_CONVERTED_LOGS_FILES);
        // A folder with the output name makes the zip step fail at that path, while the KML
        // written before it stays on disk.
        new File(converted, "flight.kmz").mkdir();
        new File(converted, "flight.fpv.kmz").mkdir();
        click(R.id.buttonConverter);
        activity.ConvertersS.setSelection(1);
        click(R.id.buttonConvert);
        stopped("flight.kmz");
        assertTrue(new File(converted, "flightgx.kml").exists());
        activity.ConvertersS.setSelection(2);
        click(R.id.buttonConvert);
        stopped("flight.fpv.kmz");
        assertTrue(new File(converted, "flight.kml").exists());

        // Deleting the selected log makes statistics and the map fail when they read it, and the
        // toast names the file.
        new File(Folders.FULL_PATH_TO_LOGS_FOLDER, "flight.log").delete();
        click(R.id.buttonStats);
        stopped("flight.log");
        click(R.id.imageButtonMap);
        stopped("flight.log");

        // This mission is cut off inside an element, so the XML parser reports the end of the
        // input.
        write(Folders.FULL_PATH_TO_MISSIONS_FOLDER, "broken.mission", "<MISSION><MISSIONITEM no=\"1\"");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_MissionConverter));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        andWait(new Runnable() {
            public void run() {
                shadowOf(activity).receiveResult(intent, MainActivity.RESULT_OK, new Intent().putExtra("fileName", "broken.mission"));
            }
        });
        stopped("Unexpected EOF");
    }

    @Test
    public void mapOpensWithTrackAndDistance() throws Exception {
        click(R.id.imageButtonMap);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        App app = (App) activity.getApplication();
        // The whole track keeps all four points, including the first record that the GPX and
        // first-person tours leave out.
        assertEquals(4, app.polyline.getPoints().size());
        List<Integer> colors = new ArrayList<>();
        for (PolylineOptions line : app.polylines)
            colors.add(line.getColor());
        // One line per GPS-mode run, each already given its colour before MapActivity draws it.
        assertEquals(List.of(Color.CYAN, Color.GREEN, Color.YELLOW), colors);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        String distance = ((android.widget.TextView) map.findViewById(R.id.textViewDistance)).getText().toString();
        // 0.001° of latitude is about 111 m and 0.001° of longitude at 52° is about 68 m, so the
        // legs are about 111 + 130 + 68 ≈ 310 m; the pattern allows 300 to 319 m for rounding.
        assertTrue(distance, distance.matches("Total distance:3[01]\\dm"));
    }

    @Test
    public void missionToKml() throws Exception {
        write(Folders.FULL_PATH_TO_MISSIONS_FOLDER, "field.mission", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<MISSION>",
                "<MISSIONITEM no=\"1\" action=\"WAYPOINT\" parameter1=\"0\" parameter2=\"0\" parameter3=\"0\" lat=\"52.1\" lon=\"13.1\" alt=\"25\"/>",
                "<MISSIONITEM no=\"2\" action=\"RTH\" parameter1=\"0\" parameter2=\"0\" parameter3=\"0\" lat=\"52,2\" lon=\"13,2\" alt=\"30\"/>",
                "</MISSION>");
        write(Folders.FULL_PATH_TO_MISSIONS_FOLDER, "notes.txt", "not a mission");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_MissionConverter));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        ListView list = (ListView) shadowOf(picker).getContentView();
        // notes.txt does not end in .mission, so the picker lists only field.mission.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        final Intent result = shadowOf(picker).getResultIntent();
        assertEquals(MainActivity.RESULT_OK, shadowOf(picker).getResultCode());
        andWait(new Runnable() {
            public void run() {
                shadowOf(activity).receiveResult(intent, MainActivity.RESULT_OK, result);
            }
        });
        assertEquals(Folders.FULL_PATH_TO_MISSIONS_KML_FOLDER + "/field.kml", activity.converter.Output);
        Document doc = xml(Files.newInputStream(new File(activity.converter.Output).toPath()));
        List<String> coordinates = texts(doc, "coordinates");
        // The first entry is the whole route; then there is one entry per waypoint, and the
        // comma-decimal "52,2" is read as 52.2.
        assertEquals("[13.1,52.1,25 13.2,52.2,30, 13.1,52.1,25, 13.2,52.2,30]", coordinates.toString());
        // Each waypoint is named from its number and action.
        assertTrue(texts(doc, "name").contains("2 RTH"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
