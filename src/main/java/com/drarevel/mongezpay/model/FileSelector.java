/*
 * Walks the device's folders through a chain of list dialogs. selectFile stores the listener and
 * opens the public Downloads folder. showDirectory lists one folder and, when an entry is tapped,
 * either calls itself for the parent or a subfolder, or passes the file path to the listener.
 * hasExtension decides which plain files appear. The listener is a field shared by every dialog of
 * the walk, so selectFile must run first.
 */
package com.drarevel.mongezpay.model;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A small file browser in a dialog. It opens in Downloads, lets the user walk the folders and
 * offers only files with one of the given extensions; the chosen file's path goes to the
 * listener.
 */
public class FileSelector {
    /**
     * Marks the go-up entry. It is matched by text on a tap, and it is added only when the folder
     * has a parent.
     */
    private static final String PARENT = "..";

    private Context          context;
    private String[]         extensions;
    private OnSelectListener listener;

    public FileSelector(Context context, String[] extensions) {
        this.context = context;
        this.extensions = extensions;
    }

    public void selectFile(OnSelectListener listener) {
        this.listener = listener;
        showDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    // Each folder gets its own dialog; picking a folder closes this one and opens the next.
    private void showDirectory(final File directory) {
        final ArrayList<String> names = new ArrayList<>();
        // The root has no parent, so its dialog offers no way up.
        if (directory.getParentFile() != null) {
            names.add(PARENT);
        }
        File[] files = directory.listFiles();
        if (files != null) {
            // File sorts by pathname, so folders and files are mixed in name order rather than
            // grouped.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                if (file.isDirectory()) {
                    // The trailing slash tells onClick that the entry is a folder; onClick strips
                    // it again to rebuild the File.
                    names.add(file.getName() + "/");
                } else if (hasExtension(file.getName())) {
                    names.add(file.getName());
                }
            }
        }

        new AlertDialog.Builder(context)
                .setTitle(directory.getPath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into names, in the same order as the array handed to
                        // setItems.
                        String name = names.get(which);
                        if (name.equals(PARENT)) {
                            showDirectory(directory.getParentFile());
                        } else if (name.endsWith("/")) {
                            showDirectory(new File(directory, name.substring(0, name.length() - 1)));
                        } else {
                            listener.onSelect(new File(directory, name).getPath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean hasExtension(String name) {
        for (String extension : extensions) {
            // This is a case-insensitive suffix test: "Report.PDF" matches ".pdf", and an
            // extension given without a dot, such as "pdf", would also match "mypdf".
            if (name.toLowerCase().endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        // With an empty extensions array no file ever matches, so only folders and ".." are
        // listed.
        return false;
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }
}
