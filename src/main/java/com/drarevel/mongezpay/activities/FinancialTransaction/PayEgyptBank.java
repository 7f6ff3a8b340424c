/*
 * Collects a customer's name, phone, national number and amount, then runs a two-step payment
 * against a remote API and prints a receipt. The pay button checks the input and calls
 * serviceCost. Its reply either clears the stored session or supplies the cost and commission that
 * pay then submits. A "Done" reply from pay leads to printing: directly on the Printer singleton
 * for the "wireless" type, or through PrinterUtils for "bluetooth", which calls back printImage to
 * draw and send a bitmap. Shared fields are loaded by assign during onCreate and then written by
 * the response handlers.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterUtils.InterfacePrinter so the listener registered through setListner in assign
 * can route printImage to generateImage.
 */
public class PayEgyptBank extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    /**
     * Read from the "userName" preference and printed on both receipt formats as the center name.
     */
    String centerName = "";


    Toolbar toolbar;
    EditText edit_name, edit_amount, edit_phone, edit_national;
    Button btn_pay;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * token, userID and credit come from the "userinfo" preferences, each defaulting to "0". type
     * is the printer type from "printer_shared", defaulting to "wireless".
     */
    String token, userID, credit, type = "";
    /**
     * Filled from the cost reply. totalAmount is cost plus the entered amount, so cost 5.0 and
     * amount "100" give 105.0. All three stay null until a cost reply has been parsed.
     */
    Double serviceCost, comission, totalAmount;
    Locale locale;
    /**
     * Set from InvoiceId after a successful payment. The receipt omits it when it is the string
     * "null", which is what getString yields for a JSON null.
     */
    String operationID = "";
    private Bitmap b2;
    private PrinterUtils printerUtils;
    private Printer p = Printer.getInstance();
    /**
     * Once a BitmapWorkerTask sets this to true, no later task in this activity instance prints
     * again.
     */
    private boolean checkIsPrint = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage runs before setContentView so the layout inflates with resources for the
        // stored language.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_pay_egypt_bank);

        // init must come before onClick because the listeners use the views, queue and dialog that
        // init and assign set up.
        init();
        onClick();
    }

    /**
     * Binds the form views and then calls assign, which sets up the request queue, preferences,
     * progress dialog and printer helper.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_egy);
        edit_name = findViewById(R.id.name_egy);
        edit_amount = findViewById(R.id.amount_egy);
        edit_phone = findViewById(R.id.phone_egy);
        edit_national = findViewById(R.id.nationalID_egy);
        btn_pay = findViewById(R.id.pay_egy);
        assign();
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PayEgyptBank.this, Home.class);
                // Clears the task so Home becomes the only screen and back does not return to this
                // form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first. When offline, only a toast is shown and no
                // request is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only emptiness is checked here. Empty input keeps the dialog hidden and
                    // sends nothing.
                    if (edit_amount.getText().toString().isEmpty() || edit_name.getText().toString().isEmpty() || edit_national.getText().toString().isEmpty() || edit_phone.getText().toString().isEmpty()) {
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog stays up until one of the cost or pay handlers hides it.
                        progressDialog.ShowProgressDialog(false);
                        // The same service ID "79" is later passed to the Result screen as keyR.
                        serviceCost("79", edit_amount.getText().toString());
                    }


                } else {
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    /**
     * Posts usid, Amount and ServiceID, with the token appended to the URL path. A reply
     * containing "status" is treated as a state message. "tookeen not found" logs the user out,
     * and any other status just hides the dialog. A reply without "status" is parsed for Cost and
     * returns, and then pay is called.
     */
    public void serviceCost(String servid, final String amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid", userID);
            jsonObject.put("Amount", amount);
            jsonObject.put("ServiceID", servid);
            // This call uses the requestQueue field built in assign.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/getserviceCost/" + token, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        String status = response.getString("status");

                        // The comparison is exact, so only this spelling of the server message
                        // triggers the logout.
                        if (status.equals("tookeen not found")) {
                            // Overwrites the stored token and id with "x" and the credit with "0",
                            // so later screens do not reuse the rejected session, then opens Login
                            // in a fresh task.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(PayEgyptBank.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            progressDialog.HideProgressDialog();
                        }

                    } catch (JSONException e) {

                        // A response without "status" carries the service cost
                        try {
                            // Both keys are required. If either is missing, the inner catch hides
                            // the dialog and no payment is sent.
                            serviceCost = response.getDouble("Cost");
                            comission = response.getDouble("returns");
                            double dbamount = Double.parseDouble(amount);
                            totalAmount = serviceCost + dbamount;
                            Log.e("** service id", servid);
                            Log.e("** service cost", serviceCost + "");
                            Log.e("** commision ", comission + "");
                            Log.e("** total amount", totalAmount + "");

                            // Argument order matters. The raw entered amount goes out as Amount,
                            // the cost-inclusive total as ActualAmount, and the "returns" value as
                            // Commission.
                            pay(edit_phone.getText().toString(), edit_name.getText().toString(), edit_national.getText().toString(), edit_amount.getText().toString(), totalAmount + "", comission + "");


                        } catch (JSONException es) {
                            Log.e("** err json", es.toString());
                            progressDialog.HideProgressDialog();

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.HideProgressDialog();
                    // Exact class matching, so only a TimeoutError itself gets the connection
                    // message. Every other error gets the generic retry message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Caching is disabled so each tap fetches a current cost. The 10000 ms timeout uses a
            // backoff multiplier of 0.
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, (float) 0.0));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

    }

    /**
     * Runs once from init. The queue uses a HurlStack built with the SSL socket factory from
     * VolleyNetwork. The printer listener is registered here, before any payment can reach the
     * bluetooth path.
     */
    private void assign() {

        toolbar = findViewById(R.id.toolbar_egy);
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");
        progressDialog = new ProgressDialog(this);

        // "en" gets the left arrow and "ar" the right arrow. Any other stored code keeps the
        // toolbar's default icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        SharedPreferences shares = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = shares.getString("printerType", "wireless");
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

    }

    /**
     * Sends the payment with the session token in the body as SecretKey, rather than in the URL as
     * serviceCost does. A "Done" reply triggers printing, an "Error" with an invalid key logs out,
     * and any other reply shows the server's Message.
     */
    private void pay(String phone, String customerName, String nationNo, String amount, String actualAmount, String commition) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerName", customerName);
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Phone", phone);
            jsonObject.put("Amount", amount);
            jsonObject.put("Commission", commition);
            jsonObject.put("NationalNumber", nationNo);
            jsonObject.put("ActualAmount", actualAmount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/BankEgypt/Add", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Both Response and Message must be present. Otherwise the JSONException is
                    // only logged.
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");

                    if (Response.equals("Done")) {

                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();
                        // Read before printing because printReciept2 puts this id on the receipt.
                        operationID = response.getString("InvoiceId");

                        // "wireless" prints at once and then opens Result. "bluetooth" hands off
                        // to PrinterUtils, which reaches generateImage through printImage. Any
                        // other type prints nothing.
                        if (type.equals("wireless")) {
                            printReciept2();

                        } else if (type.equals("bluetooth"))
                            printerUtils.setBluetooth();

                    } else if (Response.equals("Error")) {
                        // Matched exactly as the server spells it. It leads to the same session
                        // reset as in serviceCost.
                        if (Message.equals("Invalied SecretKey")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(PayEgyptBank.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PayEgyptBank.this, Message, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();

                        }
                    } else {
                        Toast.makeText(PayEgyptBank.this, Message, Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        });

        // The payment gets a 30000 ms timeout, three times the cost lookup's, with a backoff
        // multiplier of 0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, (float) 0.0));
        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Applies the stored language code, defaulting to "ar", both to the JVM default locale and to
     * this activity's resource configuration.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        String s;
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        s = preferences.getString("key_lang", "ar");
        Log.e("**code", s);
        return s;
    }

    /**
     * The returned string is not used by its caller. Paper status 0 or 2 shows the error dialog
     * and returns without opening Result, and low voltage returns silently. Status 1 with good
     * voltage prints and then falls through to Result, as do other statuses and exceptions.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 1:

                    if (p.voltageCheck()) {

                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        String phone = edit_phone.getText().toString();
                        String value = edit_amount.getText().toString();

                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("         " + "سداد أقساط بنك مصر", true);
                        p.printText("الرقم" + "  : " + phone);
                        p.printText(" " + "قيمة الفاتورة " + ": " + value, true);
                        // Prints the Double's own toString, so a total of 105 appears as 105.0.
                        p.printText(" " + "اجمالي التكلفة" + " : " + totalAmount, true);
                        // Skips the operation line when the server returned a JSON null InvoiceId.
                        if (!operationID.equals("null"))
                            p.printText(" " + "رقم العملية " + ": " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت" + "                       " + time, true);
                        p.printText("التاريخ" + "                 " + date, true);
                        p.printText("اسم المركز" + " : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Phone and website are passed through reverse for this printer only. The
                        // bluetooth bitmap draws them unreversed.
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);


                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        break;
                    } else
                        return "Low baterry";
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";

                default:
                    break;
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());


        }

        Intent intent = new Intent(PayEgyptBank.this, com.drarevel.mongezpay.activities.Result.class);
        // Result receives the same service id used for the cost lookup and the receipt's title.
        intent.putExtra("keyR", "79");
        intent.putExtra("typeR", "سداد أقساط بنك مصر");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);


        return "success";
    }

    public String GetCurrentDate() {

        Date currentDate = new Date();
        // Locale.US keeps the digits Western even though loadLanguage may have set an Arabic
        // default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate.getTime());
    }


    public String GetCurrentTime() {
        Date currentDate = new Date();
        return new SimpleDateFormat("HH:mm", Locale.US).format(currentDate.getTime());

    }

    /**
     * Reverses the bytes of the text's default-charset encoding, not its characters. For ASCII
     * this works like a string reverse, so "012" becomes "210".
     */
    public String reverse(String text) {
        byte[] input = text.getBytes();
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = input[(input.length - i) - 1];
        }
        return new String(output);
    }

    /**
     * Converts the drawable to printer data with Utils.decodeBitmap and sends it with its pixel
     * size. A missing resource or any exception is only logged, and text printing continues.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (null != bmp) {
                int mWidth = bmp.getWidth();
                int mHeight = bmp.getHeight();

                byte[] data = Utils.decodeBitmap(bmp);
                p.printImage(data, mWidth, mHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * The canvas takes its width from the newimage drawable and is 900 px high. Lines are drawn at
     * fixed y positions from 170 to 600, about 40 to 50 px apart. The result is
     * greyscale-converted into b2 and printed on a background task.
     */
    public void generateImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = bitmap.getWidth();
        Bitmap newBitm = Bitmap.createBitmap(width, 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitm);
        TextUtils tu = new TextUtils(canvas, this);
        tu.initCanvas(newBitm);
        tu.drawImage(newBitm.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();


        tu.setTextSize(30);
        tu.drawTextCenter("سداد اقساط بنك مصر", 170);

        tu.setTextSize(25);
        String phone = edit_phone.getText().toString();
        String value = edit_amount.getText().toString();

        tu.drawTextRight("الرقم" + " : " + phone, 220);
        tu.drawTextRight("قيمة الفاتورة" + " : " + value, 270);


        tu.drawTextCenter("-----------------------------------------", 320);

        tu.drawTextRight("الوقت" + " : " + time, 360);
        tu.drawTextRight("التاريخ" + " : " + date, 400);
        tu.drawTextRight("اسم المركز" + " : " + centerName, 440);

        tu.drawTextCenter("-----------------------------------------", 480);

        tu.drawTextCenter("خدمة العملاء", 520);
        tu.drawTextCenter(Info.Phone, 560);
        tu.drawTextCenter(Info.Website, 600);

        // Stored in a field because BitmapWorkerTask reads b2 rather than taking it as a
        // parameter.
        b2 = printerUtils.convertGreyImg(newBitm);
        BitmapWorkerTask task = new BitmapWorkerTask();
        task.execute();

    }

    /**
     * Called by PrinterUtils through the listener registered in assign.
     */
    @Override
    public void printImage() {
        generateImage();
    }


    /**
     * Runs printPicCode off the main thread. checkIsPrint lets only the first task in this
     * activity print.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }

            return null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers when the activity goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // unbindService throws if the connection was never bound, for example on the wireless
            // path, so the exception is caught and logged.
            unbindService(PrinterUtils.conn);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering fails when the receiver was never registered, so the exception is
            // caught and logged.
            unregisterReceiver(PrinterUtils.myDevice);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
