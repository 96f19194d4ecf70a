/*
 * Turns a mission file, read as XML, into a KML document that draws the mission path and marks
 * each waypoint. DoWork starts a worker thread that writes a header template with the file name
 * inserted, then one "lon,lat,alt " tuple per MISSIONITEM element. It then closes the path,
 * appends a placemark per item through a second template and writes the closing template.
 * getAttributes hands each item's attributes to that loop as a name-to-value map. ToKMZ packs a
 * KML file and its "gx" companion into one zip archive.
 */
package com.prireto.multiwii.kmlconverter.converters;

import android.content.Context;
import android.util.Log;

import com.prireto.multiwii.kmlconverter.Files;
import com.prireto.multiwii.kmlconverter.Folders;
import com.prireto.multiwii.kmlconverter.Logs;
import com.prireto.multiwii.kmlconverter.R;
import com.prireto.multiwii.kmlconverter.UnitsConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Converter_Mission_kml extends Converter {

	public Converter_Mission_kml(Context context, UnitsConverter unitsConverter) {
		super(context, unitsConverter);

	}

	@Override
	public void DoWork(final String fullPath, final int option) {
		// Built on the calling thread. The worker only reads log.path and passes log to
		// sendWorkFailed.
		final Logs log = new Logs(fullPath);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// If any step throws, the files are closed and WORK_STOP and the error are sent in
				// place of CONVERTED_FILE_READY.
				BufferedWriter bufferedWriter = null;
				FileReader reader = null;
				try {
					sendWorkStart();
					UnitsConverter unit = new UnitsConverter(UnitsConverter.Speed_Km_h, UnitsConverter.Distance_meters);
					DecimalFormat df = new DecimalFormat("0.############################################################");
					String start = Files.LoadFileToString(context, R.raw.start3_mission_kml);
					// Part 0 goes before the coordinates and part 1 after, so the template needs
					// at least one #PATH# marker or middle[1] throws.
					String[] middle = Files.LoadFileToString(context, R.raw.mid3_mission_kml).split("#PATH#");
					String end = Files.LoadFileToString(context, R.raw.end3_mission_kml);
					String filename = new File(log.path).getName();
					// The output goes into the missions KML folder under the input's name, with
					// every occurrence of the mission extension string replaced by "kml".
					String fullKMLFilename = Folders.FULL_PATH_TO_MISSIONS_KML_FOLDER + "/" + filename.replace(Folders.MISSION_EXTENSION, "kml");
					bufferedWriter = new BufferedWriter(new FileWriter(fullKMLFilename));
					// The name inserted is that of the KML file itself, so it matches what ends up
					// on disk.
					bufferedWriter.write(start.replace("#NAME#", new File(fullKMLFilename).getName()));
					bufferedWriter.write(middle[0]);
					long time = System.currentTimeMillis();
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					reader = new FileReader(log.path);
					xpp.setInput(reader);
					int eventType = xpp.getEventType();
					// Placemark markup is collected during the parse and written only after the
					// path coordinates, because the templates put the placemarks after the path
					// closes.
					String POINTS = "";
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_DOCUMENT)
							Log.d("xml", "Start document");
						else if (eventType != XmlPullParser.END_DOCUMENT) {
							if (eventType == XmlPullParser.START_TAG) {
								// Only MISSIONITEM start tags produce output; every other event is
								// just logged.
								if (xpp.getName().equals("MISSIONITEM")) {
									Log.d("xml", "Start tag " + xpp.getName());
									try {

										Map<String, String> map = getAttributes(xpp);
										// A missing or non-numeric no or parameter attribute, or a
										// missing lat or lon, throws here. The inner catch then
										// drops that item from both the path and the placemarks,
										// since both writes come after all the parsing.
										int no = Integer.parseInt(map.get("no"));
										String acion = map.get("action");
										int p1 = Integer.parseInt(map.get("parameter1"));
										int p2 = Integer.parseInt(map.get("parameter2"));
										int p3 = Integer.parseInt(map.get("parameter3"));
										// Decimal commas become dots, so "47,5" is written as
										// "47.5"; alt is passed through unchanged.
										String lat = map.get("lat").replace(",", ".");
										String lon = map.get("lon").replace(",", ".");
										String alt = map.get("alt");
										// KML tuples are longitude, latitude, altitude joined by
										// commas, and a trailing space separates one tuple from
										// the next.
										bufferedWriter.write(lon.concat(",").concat(lat).concat(",").concat(alt).concat(" "));
										POINTS = POINTS + "<Placemark><name>" + String.valueOf(no) + " " + acion + "</name><Point><altitudeMode>relativeToGround</altitudeMode><coordinates>" + lon + "," + lat + "," + alt
												+ "</coordinates></Point></Placemark>";
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (eventType == XmlPullParser.END_TAG)
								Log.d("xml", "End tag " + xpp.getName());
							else if (eventType == XmlPullParser.TEXT)
								Log.d("xml", "Text " + xpp.getText());
						}
						eventType = xpp.next();
					}
					bufferedWriter.write(middle[1]);
					bufferedWriter.write(Files.LoadFileToString(context, R.raw.mid31_mission_kml).replace("####POINTS####", POINTS));
					bufferedWriter.write(end);
					// Closed here on success. On failure the outer catch passes both to
					// sendWorkFailed, which closes whichever are non-null.
					bufferedWriter.close();
					reader.close();
					Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - time));
					sendWorkStop();
					sendProgress(100);
					Output = fullKMLFilename;
					sendConvertedFileReady();
				} catch (Exception e) {
					e.printStackTrace();
					sendWorkFailed(e, log, bufferedWriter, reader);
				}
			}
		});
		t.start();

	}

	/**
	 * Writes a zip named after filename with each "kml" replaced by "kmz". It holds two entries:
	 * the file itself and its sibling with ".kml" replaced by "gx.kml". For example, "m.kml" and
	 * "mgx.kml" go into "m.kmz". IO errors are printed, not thrown.
	 */
	void ToKMZ(String filename) {
		final int BUFFER = 1024;
		byte[] buffer = new byte[BUFFER];

		FileInputStream in = null;
		try (FileOutputStream fos = new FileOutputStream(filename.replace("kml", "kmz"));
			 ZipOutputStream zos = new ZipOutputStream(fos)) {
			ZipEntry ze = new ZipEntry(new File(filename).getName());
			zos.putNextEntry(ze);
			in = new FileInputStream(filename);

			int len;
			while ((len = in.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}

			in.close();
			// putNextEntry closes the first entry before opening the second, so one closeEntry at
			// the end covers both.
			ze = new ZipEntry(new File(filename.replace(".kml", "gx.kml")).getName());
			zos.putNextEntry(ze);
			in = new FileInputStream(filename.replace(".kml", "gx.kml"));
			while ((len = in.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}

			in.close();
			zos.closeEntry();
			zos.close();

			System.out.println("Done");

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Needed when an exception leaves in open mid-copy; try-with-resources has already
			// closed the zip streams.
			try {
				if (in != null)
					in.close();
			} catch (IOException ignored) {
			}
		}

	}

	private Map<String, String> getAttributes(XmlPullParser xrp) throws Exception {
		int acount = xrp.getAttributeCount();
		// XmlPullParser returns -1 when the current event is not a start tag.
		if (acount == -1) {
			throw new Exception("Required entity attributes missing");
		}
		Log.d("xml", "Attributes for [" + xrp.getName() + "]");
		Map<String, String> attrs = new HashMap<String, String>(acount);
		for (int x = 0; x < acount; x++) {
			Log.d("xml", "\t[" + xrp.getAttributeName(x) + "]=[" + xrp.getAttributeValue(x) + "]");
			// A repeated attribute name keeps the last value put.
			attrs.put(xrp.getAttributeName(x), xrp.getAttributeValue(x));
		}

		return attrs;
	}

}
