// Stand-in for com.developer.filepicker.view.FilePickerDialog of a file-picker library (not served
// by any registry): a dialog listing the folders and files under properties.root; tapping a folder
// opens it, ".." goes back up (never above root), tapping a file hands its path to the listener.
package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FilePickerDialog extends Dialog {

    private final DialogProperties        properties;
    private final ArrayList<File>         entries = new ArrayList<>(); // same order as the rows
    private final ArrayAdapter<String>    adapter;
    private       DialogSelectionListener listener;

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context);
        this.properties = properties;
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    listener.onSelectedFilePaths(new String[]{file.getAbsolutePath()});
                    dismiss();
                }
            }
        });
        setContentView(listView);
        open(startDir());
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    private File startDir() {
        File offset = properties.offset;
        if (offset != null && offset.isDirectory() && isUnder(offset, properties.root)) {
            return offset;
        }
        return properties.root;
    }

    private void open(File dir) {
        File[] files = dir.listFiles();
        // An unreadable or missing root falls back to error_dir, as the library does.
        if (files == null && properties.error_dir != null && !dir.equals(properties.error_dir)) {
            open(properties.error_dir);
            return;
        }
        entries.clear();
        adapter.clear();
        if (!dir.equals(properties.root) && isUnder(dir, properties.root)) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (!properties.show_hidden_files && file.isHidden()) {
                    continue;
                }
                if (file.isDirectory()) {
                    entries.add(file);
                    adapter.add(file.getName() + "/");
                } else if (accepts(file)) {
                    entries.add(file);
                    adapter.add(file.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean accepts(File file) {
        if (properties.extensions == null) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String extension : properties.extensions) {
            String ext = extension.startsWith(".") ? extension.substring(1) : extension;
            if (name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUnder(File dir, File root) {
        String rootPath = root.getAbsolutePath();
        String dirPath  = dir.getAbsolutePath();
        return dirPath.equals(rootPath) || dirPath.startsWith(rootPath + File.separator);
    }
}
