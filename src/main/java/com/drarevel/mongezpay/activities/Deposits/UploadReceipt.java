/*
 * Lets an agent pick a receipt image, previews it, and posts it as Base64 text in a JSON body
 * along with the stored token and agent id. onCreate applies the stored language and inflates the
 * layout. Then init binds the views, assign builds the request queue and reads the credentials,
 * and onClick wires the buttons. The picked image goes from the picker through onActivityResult
 * into txt_image, which the cancel and send handlers both read. sendReceipt runs only once
 * txt_image is non-empty and the device reports a connection. A reply either returns to
 * SellerServiceCategory, logs out to Login, or shows the server's message.
 */
package com.drarevel.mongezpay.activities.Deposits;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.SellerService.SellerServiceCategory;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the photo of a deposit receipt. The image is picked from the gallery and posted as
 * Base64 text, the same way NewLineLand and ActiveOrangeMoney attach their images; the server
 * keeps it with its deposits photos.
 */
public class UploadReceipt extends AppCompatActivity {

    private Toolbar             toolbar;
    /**
     * image_receipt holds the preview, while upload and cancle swap visibility with it, so after a
     * pick the preview and cancle show and after a clear only upload shows.
     */
    private ImageView           image_receipt,upload,cancle;
    private Button              send;
    private Bitmap              bitmap;
    // An empty string marks an empty slot; onActivityResult fills it and cancel clears it.
    private String              txt_image = "";
    /**
     * Read once in assign and sent unchanged with every request from this screen.
     */
    private String              token,userID;
    private SharedPreferences   preferences;
    private ProgressDialog      progressDialog;
    /**
     * Created in assign and stopped in onDestroy, so its dispatcher threads do not outlive the
     * activity.
     */
    private RequestQueue        requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_upload_receipt);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // No null check is needed because init, and so assign, runs unconditionally from onCreate.
        requestQueue.stop();
        super.onDestroy();
    }

    private void init() {
        toolbar         = findViewById(R.id.toolbar_uploadReceipt);
        image_receipt   = findViewById(R.id.image1_user);
        upload          = findViewById(R.id.upload1);
        cancle          = findViewById(R.id.cancale1);
        send            = findViewById(R.id.send_receipt);
        assign();
    }

    private void assign() {
        // The null first argument to HurlStack means no URL rewriter; the second plugs in the
        // app's own SSL socket factory for every request on this queue.
        requestQueue    = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        progressDialog  = new ProgressDialog(this);
        preferences     = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is the fallback when nothing is stored under these keys, and that value is then sent
        // as SecretKey and AgentId.
        token           = preferences.getString("usertoken", "0");
        userID          = preferences.getString("userid", "0");

        // Only the exact code "en" gets the left arrow; the default "ar" and any other stored code
        // get the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts SellerServiceCategory with CLEAR_TOP and CLEAR_TASK
                // instead of calling finish.
                Intent intent = new Intent(UploadReceipt.this, SellerServiceCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(i, 1);
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the screen to its state before a pick; emptying txt_image is what makes
                // send refuse until a new photo is chosen.
                image_receipt.setVisibility(View.GONE);
                upload.setVisibility(View.VISIBLE);
                txt_image = "";
                cancle.setVisibility(View.GONE);
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the image, so offline always gives
                // notConnect_internet even with no photo; no request is made in either failure
                // case.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!txt_image.equals("")) {
                        // Locked until the reply, so a second tap cannot send the receipt twice.
                        send.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        sendReceipt();
                    } else {
                        Toast.makeText(UploadReceipt.this, getResources().getString(R.string.add_receiptImage), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendReceipt() {
        // The catch only logs, so the request below is still sent with whatever keys were put
        // before a failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Photo", txt_image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can touch views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://wallet-service.example//api/Deposits/Add", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Progress and the send lock are released before any parsing, so they are
                        // undone even when the keys below are missing.
                        progressDialog.HideProgressDialog();
                        send.setClickable(true);
                        try {
                            // Both keys are read before branching, so a reply without Message
                            // throws even when Response is Success, and then no toast or
                            // navigation follows.
                            String res = response.getString("Response");
                            String msg = response.getString("Message");
                            if (res.equals("Success")) {
                                Toast.makeText(UploadReceipt.this, getResources().getString(R.string.doneReqSuccess), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UploadReceipt.this, SellerServiceCategory.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (msg.equals("Invalied SecretKey")) {
                                // Same logout as the other screens: token and id become "x",
                                // credit "0", then Login.
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(UploadReceipt.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // Any reply that is neither Success nor the invalid-key message
                                // shows the server's Message text as a long toast.
                                Toast.makeText(UploadReceipt.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                send.setClickable(true);
                Log.e("** err receipt", error.toString());
                // The exact class is compared, so subclasses of TimeoutError or ServerError fall
                // through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(UploadReceipt.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // A photo takes a while to upload; one attempt only, so it is never stored twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0f));
        // The request goes onto the queue built in assign, which onDestroy stops.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Re-encodes the decoded bitmap as JPEG at quality 100 whatever the picked file's type, so a
     * PNG is sent as JPEG. Base64 turns every 3 bytes into 4 characters and DEFAULT wraps lines:
     * 300,000 bytes become 400,000 characters plus a newline every 76.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 ties this to the picker started by upload; a cancelled pick or null data leaves
        // the current preview and txt_image untouched.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The MIME type comes from the content resolver, not the file name; a null type takes
            // the confirmImage branch.
            String mimeType = getContentResolver().getType(uri);
            // Only png and jpeg photos are accepted, as in the other attaching screens.
            if (mimeType != null && (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg"))) {
                try {
                    // getBitmap decodes the whole image on the main thread; on IOException nothing
                    // below runs, so the previous preview and txt_image stay as they were.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    image_receipt.setVisibility(View.VISIBLE);
                    upload.setVisibility(View.GONE);
                    image_receipt.setImageBitmap(bitmap);
                    // Encoding once here means send only reads the prepared string.
                    txt_image = imageToString(bitmap);
                    cancle.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(UploadReceipt.this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets the process-wide default locale and updates this activity's resources with a new
     * Configuration that carries only that locale.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been stored.
        return sharedPreferences.getString("key_lang", "ar");
    }
}
