/*
 * Main screen that lists flight logs by day, shows the selected log's header details, and starts
 * converters that build statistics, graphs, a map or exported files from that log. Picking a date
 * fills the log spinner, and picking a log fills the info text. Each button creates a Converter,
 * gives it the shared units setting and mHandler1, and calls DoWork with the log path. The handler
 * then reacts to the converter's messages by updating the progress dialog, switching ViewFlipper
 * pages (1 chart, 2 big text, 3 convert options) or starting MapActivity. The handler reads
 * results through the converter field, so that field must still hold the converter that sent the
 * message.
 */
package com.prireto.multiwii.kmlconverter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prireto.multiwii.kmlconverter.converters.Converter;
import com.prireto.multiwii.kmlconverter.converters.Converter_Mission_kml;
import com.prireto.multiwii.kmlconverter.converters.Converter_csv;
import com.prireto.multiwii.kmlconverter.converters.Converter_gpx;
import com.prireto.multiwii.kmlconverter.converters.Converter_kml;
import com.prireto.multiwii.kmlconverter.converters.Converter_kml_fpv;
import com.prireto.multiwii.kmlconverter.converters.Converter_map;
import com.prireto.multiwii.kmlconverter.converters.Converter_prepare_graphs;
import com.prireto.multiwii.kmlconverter.converters.Converter_prepare_stats;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.codechimp.apprater.AppRater;

public class MainActivity extends AppCompatActivity {
    /**
     * The order of these labels is the order ConvertOnClick switches on, from 0 for CSV to 3 for
     * GPX.
     */
    final String CONVERTERS[] = {"To CSV", "To KML", "To KML FPV", "To GPX"};
    /**
     * Header identifiers compared with the log's FlightControlerIdentifier; the first three select
     * the Cleanflight model-type names and the extra board lines.
     */
    public static final String CLEANFLIGHT_BETAFLIGHT_IDENTIFIER = "BTFL";
    public static final String CLEANFLIGHT_INAV_IDENTIFIER = "INAV";
    public static final String CLEANFLIGHT_IDENTIFIER = "CLFL";
    public static final String BASEFLIGHT_IDENTIFIER = "BAFL";
    public static final String MULTIWII_IDENTIFIER = "MWII";
    ProgressDialog progress;
    ViewFlipper flipper;
    TextView tv2;
    Spinner LogsS;
    TextView tvBig;
    Spinner ConvertersS;
    Spinner ListOfDatesS;
    UnitsConverter unitsConverter;

    /**
     * Launch counter loaded from and saved to preferences by applyUserSettings.
     */
    int sc;
    LineChart mChart;
    long maxX;
    long minX;
    /**
     * The most recently started converter; the handler and chartListener read their results from
     * it.
     */
    Converter converter;

    /**
     * Built during construction on the UI thread, so the messages converters send to it are
     * handled where views may be touched.
     */
    private final Handler mHandler1 = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Converter.MESSAGE_STRING:
                    // A status string goes both into the info text and into a short toast.
                    tv2.setText(msg.getData().getString(
                            Converter.MESSAGE_STRING_VALUE)
                            + "\n");

                    Toast.makeText(MainActivity.this,
                            msg.getData().getString(Converter.MESSAGE_STRING_VALUE), Toast.LENGTH_SHORT).show();
                    break;
                case Converter.MESSAGE_PROGRESS:
                    progress.setProgress(msg.arg1);
                    break;
                case Converter.MESSAGE_WORK_START:
                    progress.show();
                    progress.setIndeterminate(false);
                    break;
                case Converter.MESSAGE_WORK_STOP:
                    progress.dismiss();
                    break;
                case Converter.MESSAGE_GRAPHS_READY:
                    // The flipper moves to the chart page, and the action bar is hidden, only when
                    // the converter's OutOption is 0; onBackPressed shows the bar again.
                    if (converter.OutOption == 0) {
                        flipper.setDisplayedChild(1);
                        getSupportActionBar().hide();
                    }

                    // the LineChart is initialized from xml
                    mChart = findViewById(R.id.chart1);

                    mChart.setDrawGridBackground(false);
                    mChart.setDescription("");
                    mChart.setNoDataTextDescription("You need to provide data for the chart.");
                    // enable touch gestures
                    mChart.setHighlightEnabled(true);
                    mChart.setTouchEnabled(true);
                    mChart.setDragEnabled(true);
                    mChart.setScaleEnabled(true);
                    mChart.setPinchZoom(true);

                    // y-axis range
                    YAxis leftAxis = mChart.getAxisLeft();
                    leftAxis.setStartAtZero(false);

                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    mChart.getAxisRight().setEnabled(false);

                    // x labels as minutes:seconds
                    xVals = new ArrayList<>();
                    for (int i = 0; i < converter.pitch.size(); i++)
                        xVals.add(String.valueOf(((int) converter.pitch.get(i).x / 1000) / 60)
                                + ":" + String.valueOf(((int) converter.pitch.get(i).x / 1000) % 60));

                    ((CheckBox) findViewById(R.id.checkBoxPitch))
                            .setOnCheckedChangeListener(chartListener);
                    ((CheckBox) findViewById(R.id.checkBoxRoll))
                            .setOnCheckedChangeListener(chartListener);
                    ((CheckBox) findViewById(R.id.checkBoxAltitude))
                            .setOnCheckedChangeListener(chartListener);
                    ((CheckBox) findViewById(R.id.checkBoxSpeed))
                            .setOnCheckedChangeListener(chartListener);
                    ((CheckBox) findViewById(R.id.checkBoxThrottle))
                            .setOnCheckedChangeListener(chartListener);
                    ((CheckBox) findViewById(R.id.checkBoxBattery))
                            .setOnCheckedChangeListener(chartListener);


                    break;
                case Converter.MESSAGE_STATS_READY:
                    // For stats, Output holds the text to show; for converted files and maps it
                    // holds a path, which ShareFile or the map screen uses.
                    tvBig.setText(converter.Output);
                    flipper.setDisplayedChild(2);
                    break;
                case Converter.MESSAGE_CONVERTED_FILE_READY:
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(
                            MainActivity.this);
                    builder2.setTitle("Share");
                    builder2.setMessage("Do you want to share converted file?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // Shares the converted file at the path the converter
                                            // left in Output.
                                            ShareFile(converter.Output);
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                        }
                                    });

                    AlertDialog alert11 = builder2.create();
                    alert11.show();
                    break;
                case Converter.MESSAGE_MAP_READY:
                    // The map screen is started with no extras, so the track lines and Output go
                    // through the application object, which it has to read.
                    App app = (App) getApplication();
                    app.polyline = converter.polyline;
                    app.polylines = converter.polylines;
                    app.Output = converter.Output;

                    Intent intent = new Intent(MainActivity.this,
                            MapActivity.class);
                    startActivity(intent);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the full set of lines from the checkbox states on every toggle, so unchecking a box
     * drops its line and the order of lines stays fixed.
     */
    CompoundButton.OnCheckedChangeListener chartListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            if (((CheckBox) findViewById(R.id.checkBoxPitch)).isChecked()) {
                dataSets.add(generateDataInt(converter.pitch, "Pitch",
                        Color.BLACK));
            }
            if (((CheckBox) findViewById(R.id.checkBoxRoll)).isChecked()) {
                dataSets.add(generateDataInt(converter.roll, "Roll",
                        Color.BLUE));
            }
            if (((CheckBox) findViewById(R.id.checkBoxSpeed)).isChecked()) {
                dataSets.add(generateDataFloat(converter.speed, "Speed",
                        Color.RED));
            }
            if (((CheckBox) findViewById(R.id.checkBoxAltitude)).isChecked()) {
                dataSets.add(generateDataFloat(converter.alt, "Altitude",
                        Color.MAGENTA));
            }
            if (((CheckBox) findViewById(R.id.checkBoxThrottle)).isChecked()) {
                dataSets.add(generateDataInt(converter.throttle, "Throttle",
                        Color.GREEN));
            }
            if (((CheckBox) findViewById(R.id.checkBoxBattery)).isChecked()) {
                dataSets.add(generateDataFloat(converter.battery, "Battery",
                        Color.LTGRAY));
            }

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);

            // set data
            mChart.setData(data);
            // Limits the visible window to 5000 x indices; the user drags or zooms to see the
            // rest.
            mChart.setVisibleXRangeMaximum(5000);

            mChart.invalidate();

        }
    };

    /**
     * Builds one line from integer samples, dropping their x and using the list position as the
     * entry index so it matches xVals; circles are off so long logs draw as a plain line.
     */
    LineDataSet generateDataInt(ArrayList<Converter.GraphIntegerPoint> indata, String name, int color) {

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < indata.size(); i++)
            yVals.add(new Entry(indata.get(i).y, i));


        // create a dataset and give it a type
        LineDataSet set = new LineDataSet(yVals, name);
        set.setColor(color);
        set.setDrawCircles(false);
        return set;
    }

    /**
     * The same as generateDataInt for float samples such as speed, altitude and battery.
     */
    LineDataSet generateDataFloat(ArrayList<Converter.GraphFloatPoint> indata, String name, int color) {

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < indata.size(); i++)
            yVals.add(new Entry(indata.get(i).y, i));


        // create a dataset and give it a type
        LineDataSet set = new LineDataSet(yVals, name);
        set.setColor(color);
        set.setDrawCircles(false);
        return set;
    }

    /**
     * Time labels for the chart's x axis, filled when graph data arrives.
     */
    ArrayList<String> xVals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setElevation(0);

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        Folders.CreateFolders();

        AppRater.app_launched(this);

        // A default that applyUserSettings replaces straight away with the units stored in
        // preferences.
        unitsConverter = new UnitsConverter(UnitsConverter.Speed_Km_h, UnitsConverter.Distance_meters);

        applyUserSettings();

        // One dialog is reused by every converter: WORK_START shows it, PROGRESS sets its value
        // out of 100 and WORK_STOP dismisses it; it cannot be cancelled by the user.
        progress = new ProgressDialog(this);
        progress.setTitle("Processing");
        progress.setIcon(R.drawable.ic_ic_converter_a);
        progress.setMessage("Please wait");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);

        flipper = findViewById(R.id.viewFlipperConfig);
        flipper.setInAnimation(this, R.anim.right_in);
        flipper.setOutAnimation(this, R.anim.left_out);

        tv2 = findViewById(R.id.textView2);

        LogsS = findViewById(R.id.spinnerSelectLog);

        tvBig = findViewById(R.id.textViewBigInfo);

        ConvertersS = findViewById(R.id.spinnerConverters);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                R.layout.spinner_layout, CONVERTERS);
        adapter2.setDropDownViewResource(R.layout.spinner_layout);
        ConvertersS.setAdapter(adapter2);

        ListOfDatesS = findViewById(R.id.spinnerSelectDate);
        // The date list from Files; the last entry is preselected, and the listener registered
        // below loads that date's logs.
        ArrayAdapter adp1 = new ArrayAdapter(MainActivity.this, R.layout.spinner_layout, Files.ListOfDates());
        adp1.setDropDownViewResource(R.layout.spinner_layout);
        ListOfDatesS.setAdapter(adp1);
        ListOfDatesS.setSelection(adp1.getCount() - 1);


        ListOfDatesS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parrent, View view, int position, long id) {
                // The item is the DateOfLog object itself, and its Timestamp selects the logs of
                // that day.
                Files.DateOfLog selectedDate = (Files.DateOfLog) parrent.getItemAtPosition(position);

                ArrayList<LogFile> logfilesList = Files.ListOfLogs(selectedDate.Timestamp);

                Logs log;
                for (LogFile logFile : logfilesList
                        ) {
                    // Reads each file's header to build its spinner label, for example model,
                    // start time and "12:34" for a 754-second flight, with "G" added when GPS is
                    // present.
                    log = new Logs(logFile.Path);
                    try {
                        log.ReadLogInfo();
                        int timeS = (int) ((log.D.stoptime - log.D.starttime) / 1000);
                        // A header that reports zero lines is listed as a corrupted file instead
                        // of showing a duration.
                        if (log.D.numberOfLines != 0)
                            logFile.info = log.D.modelName + " " + Files.getTime(log.D.starttime) + " " + String.format("%d:%02d", timeS / 60, (timeS % 60)) + " " + ((log.D.GPSavailable) ? "G" : "");
                        else
                            logFile.info = log.D.modelName + " " + Files.getTime(log.D.starttime) + " corrupted file " + ((log.D.GPSavailable) ? "G" : "");
                        logFile.GPSavailable = log.D.GPSavailable;

                        // This runs once per file, so the last readable file decides the button's
                        // state; displaySelectedLogInfo then sets it again for the selected log.
                        if (log.D.GPSavailable)
                            findViewById(R.id.imageButtonMap).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.imageButtonMap).setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                    }
                }


                ArrayAdapter adp2 = new ArrayAdapter(MainActivity.this, R.layout.spinner_layout, logfilesList);
                adp2.setDropDownViewResource(R.layout.spinner_layout);

                // Registered before the adapter is set, so the selection of the last log made
                // below reaches displaySelectedLogInfo.
                LogsS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        displaySelectedLogInfo();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                LogsS.setAdapter(adp2);
                LogsS.setSelection(adp2.getCount() - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Shares a file as a file URI with a wildcard type; any failure, such as an activity that
     * cannot be started, is shown as a toast.
     */
    void ShareFile(String file) {
        try {
            File myFile = new File(file);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
            startActivity(Intent.createChooser(sharingIntent, "Share using"));

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Shares the text currently in the big text page as plain text, with the app name as subject
     * and as the first line.
     */
    public void ShareOnClick(View v) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.app_name) + "\n\n"
                + tvBig.getText().toString();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }

    public void ViewGraphsOnClick(View v) {
        // Each request makes a new converter on the selected log, replacing the field the handler
        // reads results from.
        converter = new Converter_prepare_graphs(getApplicationContext(), unitsConverter);
        converter.SetHandler(mHandler1);
        converter.DoWork(((LogFile) LogsS.getSelectedItem()).Path, 0);
    }

    public void OpenBigInfoOnClick(View v) {
        // Copies the short info into the big text page so it can be read in full and shared from
        // there.
        tvBig.setText(tv2.getText());
        flipper.setDisplayedChild(2);
    }

    public void ShowStatsOnClick(View v) {
        converter = new Converter_prepare_stats(getApplicationContext(), unitsConverter);
        converter.SetHandler(mHandler1);
        converter.DoWork(((LogFile) LogsS.getSelectedItem()).Path, 0);
    }

    /**
     * Only switches to the convert page; the conversion starts from ConvertOnClick.
     */
    public void ConverterOnClick(View v) {
        ((TextView) findViewById(R.id.textViewNameToConvert))
                .setText("Convert " + LogsS.getSelectedItem().toString());
        flipper.setDisplayedChild(3);
    }

    public void MapOnClick(View v) {
        converter = new Converter_map(getApplicationContext(), unitsConverter);
        converter.SetHandler(mHandler1);
        converter.DoWork(((LogFile) LogsS.getSelectedItem()).Path, 0);
    }

    public void ConvertOnClick(View v) {

        switch (ConvertersS.getSelectedItemPosition()) {
            case 0:
                converter = new Converter_csv(getApplicationContext(),
                        unitsConverter);
                break;
            case 1:
                // KML, KML FPV and GPX need coordinates, so for a log without GPS they show a
                // dialog and return before converter or DoWork is touched.
                if (((LogFile) LogsS.getSelectedItem()).GPSavailable) {
                    converter = new Converter_kml(getApplicationContext(),
                            unitsConverter);
                } else {
                    Notifications.DisplayInfoDialog("No GPS Data", "This log file doesn't have GPS data", "OK", this);
                    return;
                }
                break;
            case 2:
                if (((LogFile) LogsS.getSelectedItem()).GPSavailable) {
                    converter = new Converter_kml_fpv(getApplicationContext(),
                            unitsConverter);
                } else {
                    Notifications.DisplayInfoDialog("No GPS Data", "This log file doesn't have GPS data", "OK", this);
                    return;
                }
                break;
            case 3:
                if (((LogFile) LogsS.getSelectedItem()).GPSavailable) {
                    converter = new Converter_gpx(getApplicationContext(),
                            unitsConverter);
                } else {
                    Notifications.DisplayInfoDialog("No GPS Data", "This log file doesn't have GPS data", "OK", this);
                    return;
                }

                break;
            default:
                break;
        }
        converter.SetHandler(mHandler1);
        converter.DoWork(((LogFile) LogsS.getSelectedItem()).Path, 0);
    }

    /**
     * Opens a KML file in a viewer registered for the KML type; if starting it throws, the store
     * page for that viewer is opened.
     */
    void OpenInGoogleEarth(String filepath) {
        try {
            File file = new File(filepath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.google-earth.kml+xml");
            startActivity(intent);
        } catch (Exception e) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.google.earth"));
            startActivity(goToMarket);
        }
    }


    /**
     * Shows the map button only for a log with GPS, as ConvertOnClick reads it, and fills the info
     * view from the selected log's header. On a read failure the error is toasted and the previous
     * text is left in place.
     */
    private void displaySelectedLogInfo() {

        // Reads the cached GPSavailable flag instead of the header just read below.
        findViewById(R.id.imageButtonMap).setVisibility(((LogFile) LogsS.getSelectedItem()).GPSavailable ? View.VISIBLE : View.INVISIBLE);
        Logs log = new Logs(((LogFile) LogsS.getSelectedItem()).Path);
        try {
            log.ReadLogInfo();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        tv2.setText("");
        TV2append("Model name: <b>" + log.D.modelName + "</b>");
        TV2append("---");
        TV2append("Start time: " + TimestampToString(log.D.starttime));
        TV2append("Stop time: " + TimestampToString(log.D.stoptime));
        // The duration is in whole seconds and its seconds part is not padded: 65 s shows as
        // "1:5".
        int timeS = (int) ((log.D.stoptime - log.D.starttime) / 1000);
        TV2append("Flight time: " + s(timeS / 60) + ":" + s((timeS % 60)));
        TV2append("---");
        TV2append("GPS:" + s(log.D.GPSavailable));

// multi type
        if (log.D.FlightControlerIdentifier.equals(CLEANFLIGHT_IDENTIFIER) || log.D.FlightControlerIdentifier.equals(CLEANFLIGHT_INAV_IDENTIFIER) || log.D.FlightControlerIdentifier.equals(CLEANFLIGHT_BETAFLIGHT_IDENTIFIER)) {
            // multiType is used as an index, so its value must be a valid index of the chosen name
            // table for the firmware family.
            TV2append("Model type:" + Data.MultiTypeNameCleanflight[log.D.info.multiType]);
        } else {
            TV2append("Model type:" + Data.MultiTypeName[log.D.info.multiType]);
        }

        if (log.D.FlightControlerIdentifier.equals(CLEANFLIGHT_IDENTIFIER) || log.D.FlightControlerIdentifier.equals(CLEANFLIGHT_INAV_IDENTIFIER) || log.D.FlightControlerIdentifier.equals(CLEANFLIGHT_BETAFLIGHT_IDENTIFIER)) {
            TV2append("Flight Controller Identifier:" + log.D.FlightControlerIdentifier);
            TV2append("Board Identifier:" + log.D.BoardIdentifier);
            TV2append("Hardware Revision:" + s(log.D.HardvareRevision));
        }

        TV2append("---");
        TV2append("Log file version:" + s(log.D.fileVersion));
    }

    /**
     * Parses the fragment as HTML and appends it with a newline; every info line goes through
     * here.
     */
    void TV2append(String s) {
        tv2.append(Html.fromHtml(s) + "\n");
    }

    /**
     * Overloads that turn a number or flag into text for the info lines.
     */
    String s(int i) {
        return String.valueOf(i);
    }

    String s(long i) {
        return String.valueOf(i);
    }

    String s(boolean i) {
        return String.valueOf(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 999 is the one onOptionsItemSelected passes to showDialog; the picker starts on
        // today's date.
        if (id == 999) {
            final Calendar c = Calendar.getInstance();
            int yy = c.get(Calendar.YEAR);
            int mm = c.get(Calendar.MONTH);
            int dd = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, myDateListener, yy, mm, dd);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // DatePicker months count from 0, as Calendar.MONTH does, so they pass straight to
            // TimeToTimestamp.
            ArrayAdapter adp2 = new ArrayAdapter(MainActivity.this, android.R.layout.simple_dropdown_item_1line, Files.ListOfLogs(TimeToTimestamp(year, month, dayOfMonth)));
            LogsS.setAdapter(adp2);
        }
    };

    /**
     * Takes a calendar at the current instant, sets the date, clears the hour, minute, second and
     * millisecond fields, and returns epoch milliseconds in the default time zone.
     */
    long TimeToTimestamp(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, y);
        c.set(Calendar.MONTH, m);
        c.set(Calendar.DAY_OF_MONTH, d);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Formats with a 24-hour clock in the device's default time zone.
     */
    String TimestampToString(long t) {
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return s.format(new Date(t));
    }

    @Override
    public void onBackPressed() {
        // The graph page may have hidden the action bar, so going back always shows it again.
        getSupportActionBar().show();

        // Reverse slide animations are used for the backward move, then the forward ones are
        // restored for later page changes.
        flipper.setInAnimation(this, R.anim.left_in);
        flipper.setOutAnimation(this, R.anim.right_out);

        // The big text and convert pages go straight back to the log list, the chart page steps
        // back one page, and only on the list page does back leave the activity.
        if (flipper.getDisplayedChild() == 2 || flipper.getDisplayedChild() == 3) {
            flipper.setDisplayedChild(0);
            flipper.setInAnimation(this, R.anim.right_in);
            flipper.setOutAnimation(this, R.anim.left_out);
        } else if (flipper.getDisplayedChild() > 0) {
            flipper.setDisplayedChild(flipper.getDisplayedChild() - 1);
            flipper.setInAnimation(this, R.anim.right_in);
            flipper.setOutAnimation(this, R.anim.left_out);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == R.id.action_Select_from_calendar) {
            // The date picker replaces the log spinner's contents, so the flipper returns to the
            // list page where they are shown.
            showDialog(999);
            flipper.setDisplayedChild(0);
        } else if (item.getItemId() == R.id.menuUserSettings) {
            Intent i = new Intent(getApplicationContext(), UserSettingsActivity.class);
            // Request code 12 is matched in onActivityResult to reapply settings after returning.
            startActivityForResult(i, 12);
        } else if (item.getItemId() == R.id.menu_MissionConverter) {
            Intent i = new Intent(this, FilePickerActivity.class);
            i.putExtra("extension", "mission");
            i.putExtra("path", Folders.FULL_PATH_TO_MISSIONS_FOLDER);
            // Request code 8 is matched in onActivityResult, which expects the chosen name in the
            // fileName extra.
            startActivityForResult(i, 8);
        } else
            ret = super.onOptionsItemSelected(item);

        return ret;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings are reapplied whatever the result code, which also counts as another launch in
        // applyUserSettings.
        if (requestCode == 12) {
            applyUserSettings();
        }

        if (requestCode == 8 && resultCode == RESULT_OK) {
            converter = new Converter_Mission_kml(getApplicationContext(), unitsConverter);
            converter.SetHandler(mHandler1);
            // The picker returns only a file name, so the missions folder path is put in front of
            // it here.
            converter.DoWork(Folders.FULL_PATH_TO_MISSIONS_FOLDER + "/" + data.getStringExtra("fileName"), 0);
        }
    }

    /**
     * Called from onCreate and after the settings screen returns; every call rebuilds the units
     * converter and increments and saves the counter.
     */
    private void applyUserSettings() {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The preferences hold units as strings, with defaults "1" and "5"; a stored value that is
        // not a number makes parseInt throw.
        unitsConverter = new UnitsConverter(Integer.parseInt(sharedpreferences.getString("SpeedUnits", "1")), Integer.parseInt(sharedpreferences.getString("DistanceUnits", "5")));

        // launch counter; the license check runs after more than 5 launches
        sc = sharedpreferences.getInt("sc", 0);
        sc++;
        Log.d("ccc", "sc" + String.valueOf(sc));
        if (sc > 5) {

            Lvl lvl = new Lvl();
            lvl.setOnLVLResultListener(new Lvl.ListenerLVL() {


                @Override
                public void LVLResult(boolean allow, int reason) {
                    // A refusal with any reason other than 291 shows a toast and closes the
                    // activity; a refusal with 291 leaves the app running.
                    if (!allow) {
                        if (reason != 291) {
                            Toast.makeText(getApplicationContext(), "Error 1", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        // This changes only the field; preferences receive it at a commit at the
                        // end of this method or of its next call.
                        sc = 0;
                    }

                }

                @Override
                public void LVLapplicationError(int errorCode) {
                }
            });
            lvl.StartLVL(getApplicationContext(), Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));

        }
        // The incremented count is written back on every call, whether or not the check ran.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("sc", sc);
        editor.commit();
    }
}
