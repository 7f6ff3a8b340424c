/*
 * Registers a customer's mobile wallet from an agent's device. It collects a phone number, name
 * and national ID plus two picked images, posts them as one JSON request, and on success prints a
 * receipt. Images come back through onActivityResult and are Base64-encoded into txt_image1 and
 * txt_image2, and the button handler refuses to send until both strings and all three fields are
 * filled. The server reply picks the next step: a receipt on the built-in printer via
 * printReciept2, a Bluetooth print through PrinterUtils that calls back into printImage, a return
 * to Login with stored credentials overwritten, or a message with the form re-enabled.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterUtils.InterfacePrinter so that the PrinterUtils instance built in assign can
 * call printImage back on this activity.
 */
public class ActiveOrangeMoney extends AppCompatActivity implements  PrinterUtils.InterfacePrinter {
Toolbar toolbar;
 /**
  * Holds the "userinfo" preferences; the same file is rewritten when the server rejects the secret
  * key.
  */
 SharedPreferences preferences;
    /**
     * Read once in assign, with "0" as the default for each when nothing is stored; token is sent
     * as SecretKey and userID as AgentId.
     */
    String userID ,token,credit;
    Button btn_active;
    EditText edit_mob,edit_name,edit_nationalID;
 ImageView image_user1, image_user2, upload2, upload1, cancle1, cancle2;
    Bitmap bitmap1, bitmap2 ;
    /**
     * Base64 text of each picked image; an empty string means no image is chosen, and the submit
     * check relies on that.
     */
    String txt_image1="" ,txt_image2="";
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    Locale locale;
    String centerName ="";
    /**
     * Singleton handle for the built-in printer, used only on the "wireless" path.
     */
    Printer printer=Printer.getInstance();
    /**
     * Printer type from "printer_shared" preferences, defaulting to "wireless"; only "wireless"
     * and "bluetooth" lead to a print.
     */
    String type="";
    /**
     * Invoice id from a successful reply, printed on the receipt unless it is the text "null".
     */
    String operationID ="";
    private PrinterUtils printerUtils;
    private Bitmap greyBitmap;
    /**
     * One-shot guard for BitmapWorkerTask; it is set and never reset here, so at most one
     * Bluetooth print runs per activity instance.
     */
    private boolean checkIsPrint = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout inflates with strings for
        // the stored language.
        loadLanguage();
        setContentView(R.layout.activity_active_orange_money);
        init();
        onClick();
    }

    private void init() {
        edit_mob = findViewById(R.id.phone_orange);
        edit_name = findViewById(R.id.name_orange);
        edit_nationalID = findViewById(R.id.nationalID_orange);
        btn_active = findViewById(R.id.active_orange);
        image_user1 = findViewById(R.id.image1_user);
        image_user2 = findViewById(R.id.image2_user);
        upload2 = findViewById(R.id.upload2);
        upload1 = findViewById(R.id.upload1);
        cancle1 = findViewById(R.id.cancale1);
        cancle2 = findViewById(R.id.cancale2);
        assign();
    }

    private void assign() {


        toolbar=findViewById(R.id.toolbar_active_orangeMoney);
            // Volley queue built on a HurlStack that uses the app's own SSL socket factory;
            // onDestroy stops it.
            requestQueue= Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID= preferences.getString("userid","0");
        credit=preferences.getString("credit","0");
        centerName=preferences.getString("userName","0");
        progressDialog=new ProgressDialog(this);
        // The back arrow follows text direction: left for "en", right for "ar"; any other code
        // leaves the toolbar without a navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        SharedPreferences printerSharedPreferences =getSharedPreferences("printer_shared",MODE_PRIVATE);
        type = printerSharedPreferences.getString("printerType","wireless");

        // Registering this activity as listener lets the Bluetooth flow reach printImage later.
        printerUtils=new PrinterUtils(this);
        printerUtils.setListner(this);
    }
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ActiveOrangeMoney.this, Financial_transactions_category.class);
                // CLEAR_TOP with CLEAR_TASK drops this screen and the stack above the category
                // screen when going back.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Clearing an image resets txt_image1 to empty, which blocks submission again until a new
        // image is picked.
        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1 = "";
                cancle1.setVisibility(View.GONE);

            }
        });
        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user2.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
                txt_image2 = "";
                cancle2.setVisibility(View.GONE);

            }
        });

        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 ties the picker result to the first image slot in
                // onActivityResult; upload2 uses 2.
                startActivityForResult(i, 1);
            }
        });

        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(i, 2);

            }
        });

        btn_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in order: connectivity, then the three text fields, then both images,
                // each with its own toast when it fails.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    if (!edit_mob.getText().toString().isEmpty()
                            &&!edit_name.getText().toString().isEmpty()
                            &&!edit_nationalID.getText().toString().isEmpty()

                    ) {
                    if (!txt_image1.equals("") && !txt_image2.equals("")) {
                    // Inputs and the button are locked before sending so the form can't be
                    // resubmitted mid-request; non-success replies and network errors unlock them,
                    // while a successful reply leaves them locked.
                    btn_active.setClickable(false);
                    edit_name.setEnabled(false);
                    edit_mob.setEnabled(false);
                    edit_nationalID.setEnabled(false);
                    progressDialog.ShowProgressDialog(false);
                    active(edit_name.getText().toString(),edit_mob.getText().toString(),edit_nationalID.getText().toString());


                       }
                       else
                    {
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show();

                     }
                    }
                    else
                    {
                        Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void active(String CustomerName_txt,String Mobile_txt,String NationalNumber_txt) {
        // Builds the request body from the typed values, the stored token and agent id, and both
        // Base64 image strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerName", CustomerName_txt);
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId", userID);

            jsonObject.put("Mobile", Mobile_txt);
            jsonObject.put("NationalNumber",NationalNumber_txt );
            jsonObject.put("FirstAttachment", txt_image1);
            jsonObject.put("SecondAttachment", txt_image2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply handler branches on the "Response" field: "Done", "Error", or anything else.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/OrangeMoneyPoket/Add",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response ",response.toString());
                    // getString throws JSONException if "Response" or "Message" is absent; the
                    // catch below only logs, so none of the branches run then.
                    String resp = response.getString("Response");
                    String msg = response.getString("Message");
                    if (resp.equals("Done")){
                        Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();
                        // org.json returns the text "null" for a JSON null InvoiceId, which is why
                        // printReciept2 compares against "null".
                        operationID=response.getString("InvoiceId");
                        if (type.equals("wireless")) {
                            printReciept2();
                        }
                        else if (type.equals("bluetooth")){
                            printerUtils.setBluetooth();
                        }
                    }
                    else if (resp.equals("Error")) {
                        // For this exact message, stored token and id become "x" and credit "0",
                        // and Login opens in a fresh task.
                        if (msg.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(ActiveOrangeMoney.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);

                        } else {

                            Toast.makeText(ActiveOrangeMoney.this,msg, Toast.LENGTH_LONG).show();

                            progressDialog.HideProgressDialog();
                            btn_active.setClickable(true);
                            edit_name.setEnabled(true);
                            edit_mob.setEnabled(true);
                            edit_nationalID.setEnabled(true);

                        }


                    }
                    else {

                        Toast.makeText(ActiveOrangeMoney.this, msg, Toast.LENGTH_LONG).show();

                        progressDialog.HideProgressDialog();
                        btn_active.setClickable(true);
                        edit_name.setEnabled(true);
                        edit_mob.setEnabled(true);
                        edit_nationalID.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json",e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.HideProgressDialog();
                btn_active.setClickable(true);
                edit_name.setEnabled(true);
                edit_mob.setEnabled(true);
                edit_nationalID.setEnabled(true);
                // Errors are matched on exact class, so subclasses of TimeoutError or ServerError
                // fall to the generic message.
                if (volleyError.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (volleyError.getClass().equals(ServerError.class)) {
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                }

                else {
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        }

        );
        // 60-second timeout; a retry count of -1 makes Volley's attempt check fail after the first
        // try, so the request is never resent, and the 0 backoff multiplier has no effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy( 60000, -1, 0.0F ) );
        requestQueue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration from the stored
        // language code.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String lang = sharedPreferences.getString("key_lang", "ar");
        Log.e("**code", lang);

        return lang;
    }
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 100 re-encodes even PNG picks; Base64.DEFAULT wraps the output with line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imgBytes = outputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        return encodedImage;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the user confirmed the picker and returned data.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

            Uri filepath = data.getData();
            // getType can return null; String.valueOf turns that into "null", which matches none
            // of the accepted types, so the user sees the confirmImage toast. For example,
            // "image/png" passes and "image/gif" does not.
            String mimeType = String.valueOf(getContentResolver().getType(filepath)).toLowerCase();
            Log.e("** mimeType", mimeType);

            if (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                try {
                    // On IOException the slot keeps its previous state, so txt_image1 stays as it
                    // was.
                    bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), filepath);
                    image_user1.setVisibility(View.VISIBLE);
                    upload1.setVisibility(View.GONE);
                    image_user1.setImageBitmap(bitmap1);
                    txt_image1 = imageToString(bitmap1);
                    cancle1.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();

            }

        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {

            Uri filepath = data.getData();
            String mimeType = String.valueOf(getContentResolver().getType(filepath)).toLowerCase();
            Log.e("** mimeType", mimeType);

            if (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                try {
                    bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), filepath);
                    image_user2.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    image_user2.setImageBitmap(bitmap2);
                    txt_image2 = imageToString(bitmap2);
                    cancle2.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image2);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();

            }

        }
    }

    private String printReciept2() {


        try {
            // Status 0 and 2 show an error dialog and return before the Result screen opens; 1
            // prints when voltage is adequate; any other value skips printing but still reaches
            // the Result screen.
            final int status = printer.getPaperStatus();
            switch (status){

                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    boolean vlotage=printer.voltageCheck();
                    if (vlotage==true) {
                        String currentDate = GetCurrentDate();
                        String currentTime = GetCurrentTime();


                        String c1 = edit_mob.getText().toString();
                        String c2 = edit_nationalID.getText().toString();

                        // The logo is printed first so it heads the receipt, above the title and
                        // customer lines.
                        printPhoto(R.drawable.logo_mobiwire);

                        printer.printText("         "+"تفعيل محفظة اورانج مونى", true);


                        printer.printText("رقم التليفون  : "  + c1);
                        printer.printText("الرقم القومى  : "  + c2);
                        if (!operationID.equals("null")) {

                            printer.printText(" رقم العملية " + ": " + operationID, true);
                        }
                        printer.printText("-------------------------------", true);

                        printer.printText("الوقت" + "                       " + currentTime, true);
                        printer.printText("التاريخ" + "                 " + currentDate, true);
                        printer.printText("اسم المركز" + " : " + centerName, true);

                        printer.printText("-------------------------------", true);

                        printer.printText("             خدمة العملاء", true);
                        // Phone and website go through reverse before printing here, while the
                        // Bluetooth image in generateImage draws them unreversed.
                        printer.printText("           " + reverse(Info.Phone), true);
                        printer.printText("         " + reverse(Info.Website), true);

                        // Three blank lines feed paper past the tear edge.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                    }
                    else {
                        // Returning here skips the Result screen, so the activity stays open after
                        // a low-voltage check.
                        return "Low baterry";
                    }
                    break;
                 case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }



        } catch (Exception e) {
            // Any printer exception still falls through to open the Result screen.
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        // Result gets a fixed key and a title; the clear flags remove this screen from the back
        // stack.
        Intent intent=new Intent(this, Result.class);
        intent.putExtra("keyR","77");
        intent.putExtra("typeR","تفعيل محفظة اورنج");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    public String GetCurrentDate() {

        Date date= new Date();
        long time = date.getTime();
        // Locale.US keeps ASCII digits even though loadLanguage may have set an Arabic default
        // locale.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return s.format(time);
    }

    public String GetCurrentTime() {

        Date date= new Date();
        long time = date.getTime();
        SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.US);
        return s.format(time);
    }

    public String reverse(String str) {
        // Reverses the bytes of the platform-default encoding, not characters; for example "123"
        // becomes "321".
        byte[] b = str.getBytes(); //Convert string to byte array
        byte[] rev = new byte[b.length];

        for (int i = 0; i < b.length; i++) {
            rev[i] = b[b.length - i - 1];
        }
        String string = new String(rev);
        return string;
    }
    public void printPhoto(int img) {
        try {
            // decodeResource returns null when the resource can't be decoded, which the branch
            // below logs instead of printing.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if(bmp!=null){
                // Utils.decodeBitmap turns the bitmap into printer command bytes; width and height
                // are passed along so the printer can lay them out.
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width  = bmp.getWidth();
                printer.printImage(command, width, height);

            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    public void generateImage() {
        // The header drawable sets the receipt width; the canvas height is fixed at 900 px, and
        // text rows sit at y = 170 to 600, mostly 40 px apart.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // bitmap2 here is local and shadows the field holding the second picked image.
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(bitmap2);
        TextUtils textUtils = new TextUtils(cv, this);
        textUtils.initCanvas(bitmap2);
        textUtils.drawImage(bitmap.getWidth());
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();

        textUtils.setTextSize(30);
        textUtils.drawTextCenter("تفعيل محافظه اورانج موني",170);
        textUtils.setTextSize(25);
        String c1 = edit_mob.getText().toString();
        String c2 = edit_nationalID.getText().toString();

        textUtils.drawTextRight("رقم التليفون : " + c1, 220);
        textUtils.drawTextRight("الرقم القومي : " + c2, 270);
        textUtils.drawTextCenter("-----------------------------------------", 320);
        textUtils.drawTextRight("الوقت : " + currentTime, 360);
        textUtils.drawTextRight("التاريخ : " + currentDate, 400);

        textUtils.drawTextRight("اسم المركز : " + centerName, 440);
        textUtils.drawTextCenter("-----------------------------------------", 480);
        textUtils.drawTextCenter("خدمة العملاء", 520);
        textUtils.drawTextCenter(Info.Phone, 560);

        textUtils.drawTextCenter(Info.Website, 600);

        // The greyscale copy is kept in a field because BitmapWorkerTask reads it off the UI
        // thread.
        greyBitmap = printerUtils.convertGreyImg(bitmap2);
        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
      // Callback from PrinterUtils through the registered listener; it redraws the receipt and
      // starts the background print.
      generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
        try {
            // Unbinding throws if the service was never bound, so the catch only logs it.
            unbindService(printerUtils.conn);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver isn't
            // registered; the catch lets onStop finish anyway.
            unregisterReceiver(printerUtils.myDevice);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the greyscale receipt from a background thread so the Bluetooth write doesn't block
     * the UI.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        public BitmapWorkerTask() {
        }

        protected Void doInBackground(Void... params) {
            // The flag is read and set on the worker thread, which makes a second execute in the
            // same activity a no-op.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }
    }
}
