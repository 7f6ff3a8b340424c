package com.drarevel.mongezpay.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.drarevel.mongezpay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads the new version of the app with a progress bar, then hands the APK to the package
 * installer.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context                    context;
    private android.app.ProgressDialog progressDialog;
    private File                       apkFile;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new android.app.ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        // Stays indeterminate until the server has said how big the file is.
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns null when the file is complete, otherwise the reason it is not.
     */
    @Override
    protected String doInBackground(String... urls) {
        HttpsURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpsURLConnection) new URL(urls[0]).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
            // -1 when the server does not send the length; the bar then stays indeterminate.
            int fileLength = connection.getContentLength();

            // The app's own external files need no storage permission and are shared with the
            // installer through the FileProvider.
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (directory == null) {
                directory = context.getCacheDir();
            }
            apkFile = new File(directory, "app.apk");

            input = connection.getInputStream();
            output = new FileOutputStream(apkFile);
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                if (fileLength > 0) {
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            Log.e("** err download", e.toString());
            return e.toString();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        if (result != null) {
            Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            return;
        }
        installApk();
    }

    private void installApk() {
        Uri apkUri = FileProvider.getUriForFile(context, "com.drarevel.mongezpay.provider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The installer reads the file through the provider, so it needs read access to the uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
