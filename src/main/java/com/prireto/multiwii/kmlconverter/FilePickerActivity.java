/*
 * Lists the files of one folder that end in a given extension, sorted by name, in a plain
 * ListView, and returns the tapped name to the caller. The folder and extension come from the
 * starting intent. Nothing is returned unless a row is tapped.
 */
package com.prireto.multiwii.kmlconverter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the files of the folder in extra "path" that end with extra "extension". The picked one's
 * name, without its folder, goes back in extra "fileName".
 */
public class FilePickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> names = new ArrayList<>();
        // The dot is added so that "log" matches "a.log" but not a name like "catalog".
        String ending = "." + getIntent().getStringExtra("extension");
        // listFiles gives null when the folder is missing or unreadable; the check below then
        // leaves the list empty rather than failing.
        File[] files = new File(getIntent().getStringExtra("path")).listFiles();
        if (files != null) {
            for (File file : files) {
                // isFile keeps out sub-folders whose names happen to end with the extension.
                if (file.isFile() && file.getName().endsWith(ending))
                    names.add(file.getName());
            }
        }
        Collections.sort(names);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_layout, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // names is final so the listener can read it, and position indexes the same sorted
                // list the adapter shows.
                setResult(RESULT_OK, new Intent().putExtra("fileName", names.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
