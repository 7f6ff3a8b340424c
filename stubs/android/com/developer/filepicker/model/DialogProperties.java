// Stand-in for com.developer.filepicker.model.DialogProperties of a file-picker library (not served
// by any registry): what FilePickerDialog shows and lets the user pick.
package com.developer.filepicker.model;

import java.io.File;

public class DialogProperties {

    public int      selection_mode    = DialogConfigs.SINGLE_MODE;
    public int      selection_type    = DialogConfigs.FILE_SELECT;
    public File     root;              // top folder; the user cannot go above it
    public File     error_dir;         // shown when root cannot be read
    public File     offset;            // folder to open first, if it lies under root
    public String[] extensions;        // e.g. {"xlsx"}; null shows every file
    public boolean  show_hidden_files;
}
