// Stand-in for com.developer.filepicker.controller.DialogSelectionListener of a file-picker library
// (not served by any registry): receives the paths picked in FilePickerDialog.
package com.developer.filepicker.controller;

public interface DialogSelectionListener {

    void onSelectedFilePaths(String[] files);
}
