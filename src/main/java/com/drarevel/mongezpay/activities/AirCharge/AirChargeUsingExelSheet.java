/*
 * Lets the user charge in bulk from a spreadsheet: one button downloads a template sheet into the
 * public Downloads folder, another opens a file picker rooted there, and a third uploads the
 * picked file together with the stored user id and token. The upload works on the File kept in
 * fileName, which the picker callback sets while also revealing the execute button and showing the
 * file name. The server reply drives either a toast or a dialog listing the successful entries,
 * whose button returns to Home with the back stack cleared. Cached files are removed when the
 * activity is finally destroyed.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ServerError;
import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarevel.mongezpay.Network.Api;
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.adapter.adapter_items;
import com.drarevel.mongezpay.model.AirChargeFile.AirchargeFile;
import com.drarevel.mongezpay.model.AirChargeFile.FailurPaymentDataItem;
import com.drarevel.mongezpay.model.AirChargeFile.SuccessPaymentDataItem;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.FileSelector;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AirChargeUsingExelSheet extends AppCompatActivity {
    private Button uploadFile, downloadFile,execute;
    private static final int ACTIVITY_CHOOSE_FILE = 3;
    private int  PICKFILE_RESULT_CODE = 0;
    /**
     * The selected spreadsheet; it stays null until the picker returns a path, and upload2 reads
     * it without checking.
     */
    private File fileName;
    /**
     * Read once in assign from the userinfo preferences; both fall back to "0" when nothing is
     * saved, and both are sent as plain text parts of the upload.
     */
    private String token, userID;
    private TextView textFile;
    /**
     * Created anew on each execute tap and hidden in both upload callbacks, so it must exist
     * before upload2 runs.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //language
        loadLanguage();
        // Inflated only after loadLanguage so the layout picks up the saved locale.
        setContentView(R.layout.activity_air_charge_using_exel_sheet);
        // init must run before onClick, because onClick attaches listeners to the views that init
        // looks up.
        init();
        onClick();

    }
    private void init() {
        uploadFile = findViewById(R.id.uploadFile);
        downloadFile = findViewById(R.id.downloadFile);
        execute = findViewById(R.id.execute);
        textFile = findViewById(R.id.textFile);

        toolbar = findViewById(R.id.toolbar_aircharge);
        // Called after the toolbar is found, since assign sets its navigation icon.
        assign();
    }

    private void assign() {
        //toolbar
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Get Sheard pref
        SharedPreferences sharedPreferences2 = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = sharedPreferences2.getString("usertoken", "0");
        userID = sharedPreferences2.getString("userid", "0");
    }


    private void onClick() {
        //toolbar.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirChargeUsingExelSheet.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        uploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for both storage permissions only when both are missing; the answer comes
                // back in onRequestPermissionsResult under request code 100, which opens the
                // picker if the first one was granted.
                if (ContextCompat.checkSelfPermission(AirChargeUsingExelSheet.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED &&    ContextCompat.checkSelfPermission(AirChargeUsingExelSheet.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(AirChargeUsingExelSheet.this, new String[] {
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                    return;
                }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
                    if (Environment.isExternalStorageManager())
                    {
                        chooseFile();
                    }else
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        // A package URI built from this app's package name makes the settings
                        // screen open on this app's own entry.
                        Uri uri = Uri.fromParts("package",getPackageName(),null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }else {
                    // Storage permission is already granted here, so the picker opens directly.
                    chooseFile();
                }

            }

            private void chooseFile2() {
                FileSelector fileSelector = new FileSelector(AirChargeUsingExelSheet.this, new String[]{".xlsx"});
                fileSelector.selectFile(new FileSelector.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        Toast.makeText(AirChargeUsingExelSheet.this, "path" + path, Toast.LENGTH_SHORT).show();
                        execute.setVisibility(View.VISIBLE);
                        fileName = new File(path);
                    }
                });
            }
        });

        downloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownloader();
            }
        });
        execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online check comes before the progress dialog is built, so no spinner
                // appears when there is no connection.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progressDialog = new ProgressDialog(AirChargeUsingExelSheet.this);
                    progressDialog.ShowProgressDialog(false);
                    // fileName here is the file chosen in the picker, which is also where the
                    // execute button is made visible.
                    upload2(fileName);
                }else {
                    Toast.makeText(AirChargeUsingExelSheet.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    //set language based on language code
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    //Language Code
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    //Pick a file from the Downloads folder
    private void chooseFile() {
        String path="";
        // Concatenating with an empty string turns the Downloads directory File into its path
        // string.
        path = path+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // The picker starts in Downloads, the same folder FileDownloader saves the template into;
        // error_dir and offset are both set to /mnt.
        properties.root =new File(path);
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        // With no extensions filter any file type can be picked.
        properties.extensions = null;
        properties.show_hidden_files = false;

        final FilePickerDialog dialog = new FilePickerDialog(this, properties);
        dialog.setTitle("Select a File");
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // Selection is single mode, so the first path is the chosen file.
                fileName = new File(files[0]);

                execute.setVisibility(View.VISIBLE);

                textFile.setText(fileName.getName());
            }

        });

        dialog.show();
    }

    //Upload the selected sheet
    private void upload2(File file) {

        // The file goes as multipart/form-data under the form field "file" with its own name,
        // while user id and token are separate text/plain parts passed to uploadFileAirCharge in
        // that order.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                file
        );
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Api api = Service.getService().creatRetrofite();
        Log.d("CanRead",file.canRead()+"");
        RequestBody Uid = RequestBody.create(MediaType.parse("text/plain"), userID);
        RequestBody Utoken = RequestBody.create(MediaType.parse("text/plain"), token);
        api.uploadFileAirCharge(Uid, Utoken, part).enqueue(new Callback<AirchargeFile>() {
            @Override
            public void onResponse(Call<AirchargeFile> call, Response<AirchargeFile> response) {
                // Hidden first so the spinner goes away on every branch below, whatever the
                // outcome.
                progressDialog.HideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("** r", response.body().toString());
                        String responseType = response.body().getResponse();
                        // A "Success" reply is split by its lists: any successful entries show the
                        // message and the list dialog; otherwise the first failure's message is
                        // shown, or a file-is-empty notice when both lists are empty. For example
                        // 0 successes and 3 failures shows the first failure's message. An "Error"
                        // reply shows its message, and any other response value shows nothing.
                        if (responseType.equals("Success")) {

                            if (response.body().getSuccessPaymentData().size() > 0) {
                                Toast.makeText(AirChargeUsingExelSheet.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                showList(response.body().getSuccessPaymentData());
                            }
                            else {
                                if (response.body().getFailurPaymentData().size() > 0) {
                                    Toast.makeText(AirChargeUsingExelSheet.this, response.body().getFailurPaymentData().get(0).getMessage(), Toast.LENGTH_SHORT).show();

                                }else {
                                    Toast.makeText(AirChargeUsingExelSheet.this, getResources().getString(R.string.fileIsEmpty), Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                        else if (responseType.equals("Error")) {
                            Toast.makeText(AirChargeUsingExelSheet.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A successful HTTP status with no body gets the same retry message as a
                        // failed status.
                        Toast.makeText(AirChargeUsingExelSheet.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(AirChargeUsingExelSheet.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AirchargeFile> call, Throwable t) {
                Log.e("** err pay", t.toString());
                progressDialog.HideProgressDialog();
                // The failure type only selects which message is shown; the request is not retried
                // here.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(AirChargeUsingExelSheet.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(AirChargeUsingExelSheet.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AirChargeUsingExelSheet.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 100, used by the upload button, and checks only the first
        // result, which is the write permission in the order it was requested.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission is granted
                    chooseFile();
                } else {
                    Log.e("** permision","can't take it");
                }
                return;
        }
    }
    //Show number list which you have done payment for
    private void showList(List<SuccessPaymentDataItem> list) {
        // The dialog is shown before the list is bound; the RecyclerView fills once the adapter is
        // set below.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_numbers);
        dialog.show();
        RecyclerView recyclerView = dialog.findViewById(R.id.recycleNumbers);
        Button executeAgain = dialog.findViewById(R.id.execute);
        adapter_items adapter_items = new adapter_items(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter_items);
        // The dialog's button closes it and returns to Home with the back stack cleared, rather
        // than uploading again.
        executeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AirChargeUsingExelSheet.this,  Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void FileDownloader() {
        String fileName ;
        // The template always lands at Downloads/AirEcharge.xlsx, the folder the picker opens, so
        // it can be filled in and picked straight away.
        String folderNamePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String str = "AirEcharge.xlsx";
        fileName = folderNamePath + str;
        File file = new File(fileName);
        // Any earlier copy at that path is deleted first, so each tap replaces the previous
        // template.
        if (file.exists()) {
            file.delete();
        }

        // The platform ProgressDialog is used here instead of the app's own; it is cancelable, and
        // dismissing it does not stop the download task.
        android.app.ProgressDialog mProgressDialog = new android.app.ProgressDialog(this);
        mProgressDialog.setMessage("انتظر حتى يتم تحميل الملف");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();


        // setup initialises the library with this context before getImpl creates the download
        // task, which writes to the path built above.
        FileDownloader.setup(this);
        FileDownloader.getImpl().create("https://files.example/Sheets/AirEcharge.xlsx").setPath(fileName).setListener(
                new FileDownloadListener() {


                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d("tagDownload", "pending");

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        Log.d("tagDownload", "connected");

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d("tagDownload", "progress");

                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        Log.d("tagDownload", "blockComplete");

                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        Log.d("tagDownload", "retry");
                    }

                    // Only completed and error dismiss the dialog; the other callbacks just log.
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d("tagDownload", "completed : " + task.getFilename());
                        Toast.makeText(AirChargeUsingExelSheet.this, "تم تحميل الملف بنجاح  " + task.getFilename(), Toast.LENGTH_LONG).show();
                        mProgressDialog.dismiss();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d("tagDownload", "paused");

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.d("tagDownload", "error");
                        Log.d("tagDownload", String.valueOf(e.getMessage()));
                        mProgressDialog.dismiss();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d("tagDownload", "warn");

                    }

                }).start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isChangingConfigurations is true during a rotation or similar restart, so the cache
        // survives those and is cleared only when the activity is really going away.
        if (!isChangingConfigurations()) {
            deleteTempFiles(getCacheDir());
        }
    }
    /**
     * Deletes depth first: files are removed and subdirectories recursed into, then the directory
     * itself is deleted, which can only succeed once it is empty. Passing getCacheDir therefore
     * tries to remove the cache directory too; the result is that last delete's outcome, which
     * onDestroy ignores.
     */
    private boolean deleteTempFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child: files) {
                    if (child.isDirectory()) {
                        deleteTempFiles(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        return file.delete();
    }
}
