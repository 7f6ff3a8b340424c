// Stand-in for com.developer.filepicker.model.DialogConfigs of a file-picker library (not served by
// any registry): the values DialogProperties takes.
package com.developer.filepicker.model;

public class DialogConfigs {

    // selection_mode: one path per pick.
    public static final int SINGLE_MODE = 0;

    // selection_type: only files can be picked, folders are opened.
    public static final int FILE_SELECT = 0;
}
