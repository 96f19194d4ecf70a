package com.prireto.multiwii.kmlconverter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start in its host here (see the README): copies the logs and missions of the folder
 * named by -Dlogs into the app's folders, starts MainActivity as the launcher does and prints what
 * its main page shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Folders.CreateFolders();
        File[] files = new File(System.getProperty("logs", ".")).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith("." + Folders.LOGS_EXTENSION))
                    Files.copy(file.toPath(), new File(Folders.FULL_PATH_TO_LOGS_FOLDER, file.getName()).toPath());
                else if (file.getName().endsWith("." + Folders.MISSION_EXTENSION))
                    Files.copy(file.toPath(), new File(Folders.FULL_PATH_TO_MISSIONS_FOLDER, file.getName()).toPath());
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Day: " + activity.ListOfDatesS.getSelectedItem());
        System.out.println("Log: " + activity.LogsS.getSelectedItem());
        System.out.println(((TextView) activity.findViewById(R.id.textView2)).getText());
    }
}
