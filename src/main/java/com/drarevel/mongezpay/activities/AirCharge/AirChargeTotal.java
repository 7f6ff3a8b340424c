/*
 * Runs a mobile top-up screen: the user enters an 11-character phone number and an amount, the
 * code asks a payment server for the fees of the chosen service, shows them in a confirmation
 * dialog, and on confirmation posts the payment. The quote values filled in by the enquiry
 * (provider amount, service cost, commission, total) are kept on the activity and reused by the
 * payment request and by both receipt printers, so pay must follow a successful inquiry. After a
 * successful payment the user may print either as text lines on the built-in printer or as a
 * rendered bitmap over Bluetooth through PrinterUtils. A server reply carrying the exact
 * expired-key message wipes the stored credentials and opens Login.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterUtils.InterfacePrinter and registers itself with the helper in assign, so
 * printImage is the entry point that builds the Bluetooth receipt.
 */
public class AirChargeTotal extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    EditText editTextPhone, editTextValue;
    Button btnEnq;
    /**
     * Quote values are kept as the server's own strings so pay can send them back unchanged.
     * token, userID and centerName come from the saved login preferences.
     */
    String phone, amount, AmountInServiceProvider, ServiceCost, Commission, TotalAmount, ServiceID, token, userID, centerName;
    Toolbar toolbar;
    SharedPreferences preferences;
    ProgressDialog progess;
    Locale locale;
    TextView textTypeCharge;
    ImageView imgCompany;
    String typeCompany;
    /**
     * Invoice id from a successful payment; it starts empty and is printed on both receipt
     * variants.
     */
    String operationID = "";
    Dialog myDialog;
    Button ok, no;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_phone, txt_totalCost;
    LinearLayout lin_phone;
    /**
     * Printer kind read in assign: "wireless" selects the built-in text printer, "bluetooth" the
     * bitmap path, and any other value prints nothing when the user says yes.
     */
    String type = "";

    /**
     * Shared singleton of the built-in printer, used by printReciept2 and printPhoto.
     */
    Printer printer = Printer.getInstance();
    private PrinterUtils printerUtils;
    private boolean checkIsPrint = false;
    /**
     * Greyscale receipt produced by generateImage and read by BitmapWorkerTask on its background
     * thread.
     */
    private Bitmap greyBitmap;
    /**
     * Created lazily by getRequestQueue, shared by both requests and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLanguage must run before setContentView so the layout inflates with the saved
        // locale's strings.
        loadLanguage();
        setContentView(R.layout.activity_air_charge_total);
        // init must come before onClick because the listeners are attached to the views it looks
        // up.
        init();
        onClick();

    }


    private void init() {
        editTextPhone = (EditText) findViewById(R.id.airch_total);
        editTextValue = (EditText) findViewById(R.id.val_total);
        btnEnq = (Button) findViewById(R.id.details_totalCharge);
        toolbar = (Toolbar) findViewById(R.id.toolbar_total_charging);
        textTypeCharge = (TextView) findViewById(R.id.type_charge);
        imgCompany = (ImageView) findViewById(R.id.image_company);
        assign();
    }


    private void assign() {
        progess = new ProgressDialog(AirChargeTotal.this);

        // Any saved language other than "en" gets the right-pointing back arrow; the default code
        // is "ar", so a fresh install takes this else branch.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        setCompanyData();
        // Login data defaults to "0" for each key when no login has been saved.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Defaults to "wireless" when no printer type has been chosen.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        // The helper receives this activity as its listener so it can reach printImage.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

    }

    /**
     * Chooses the logo and label from the ServiceID extra. Only ids "26", "40" and "41" are
     * matched; for any other id the views keep their layout values and typeCompany stays null.
     */
    private void setCompanyData() {
        ServiceID = getIntent().getStringExtra("ServiceID");
        if (ServiceID.equals("26")) {
            imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.vodafone));
            textTypeCharge.setText(getResources().getString(R.string.airChageTotalVod));
            typeCompany = getResources().getString(R.string.airChageTotalVod);

        } else if (ServiceID.equals("40")) {
            imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.orange));
            textTypeCharge.setText(getResources().getString(R.string.airChageTotalOrange));
            typeCompany = getResources().getString(R.string.airChageTotalOrange);

        } else if (ServiceID.equals("41")) {
            imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.etislat));
            textTypeCharge.setText(getResources().getString(R.string.airChageTotalEtislat));
            typeCompany = getResources().getString(R.string.airChageTotalEtislat);

        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to ChargeTotalCategory, clearing the activities above it if it is
                // already on the stack.
                Intent intent = new Intent(AirChargeTotal.this, ChargeTotalCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btnEnq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, both fields filled, then a phone length of
                // exactly 11 characters. Each failure shows its own toast and sends nothing; for
                // example, a 10-character entry gets the num_11 message.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!editTextPhone.getText().toString().isEmpty() && !editTextValue.getText().toString().isEmpty()) {
                        if (editTextPhone.getText().toString().length() == 11) {
                            progess.ShowProgressDialog(false);
                            // Values are copied into fields here because inquiry, pay and the
                            // receipts read these fields later, not the edit boxes.
                            phone = editTextPhone.getText().toString();
                            amount = editTextValue.getText().toString();
                            inquiry();
                        } else {
                            Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses a HurlStack built with the socket factory from VolleyNetwork, so both requests
            // go over that TLS setup.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * Posts the agent credentials and service id as the JSON body. On "Success" it builds the
     * confirmation dialog from the quoted fees and wires its buttons to pay.
     */
    private void inquiry() {

        RequestQueue queue = getRequestQueue();
        JSONObject details = new JSONObject();
        try {
            details.put("AgentId", userID);
            details.put("SecretKey", token);
            details.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }
        // The amount travels only in the URL query string, not in the JSON body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount, details,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The "Response" field decides the branch; only "Success" and "Error"
                            // are handled.
                            String myResponse = response.getString("Response");
                            if (myResponse.equals("Success")) {

                                // These four strings become the quote that pay posts back;
                                // EndUserPay is stored as TotalAmount.
                                AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // When false, the dialog hides the confirm button and relabels the
                                // cancel button with the not-enough-credit text, so no payment can
                                // start from it.
                                Boolean BalancePayable = response.getBoolean("BalancePayable");

                                myDialog = new Dialog(AirChargeTotal.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaolg_aircharge);
                                txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                                txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                                txt_phone = myDialog.findViewById(R.id.phone_number_air);
                                lin_phone = myDialog.findViewById(R.id.lin_phone);
                                lin_phone.setVisibility(View.VISIBLE);

                                ok = (Button) myDialog.findViewById(R.id.yes);
                                no = (Button) myDialog.findViewById(R.id.no);

                                // The bill line shows the amount the user typed, not
                                // AmountInServiceProvider.
                                txt_bill.setText("" + amount);
                                txt_totalCost.setText("" + TotalAmount);

                                txt_commision.setText("" + Commission);
                                txt_serviceCost.setText("" + ServiceCost);

                                txt_phone.setVisibility(View.VISIBLE);
                                txt_phone.setText(phone);

                                myDialog.show();
                                if (!BalancePayable) {
                                    ok.setVisibility(View.GONE);
                                    no.setText(getResources().getString(R.string.notenough_credit));
                                }
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                            // Disabling the button before dismissing keeps a
                                            // second tap from starting another payment for the
                                            // same quote.
                                            ok.setEnabled(false);
                                            progess.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            pay(ServiceID);
                                        } else {
                                            Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                    }
                                });
                                progess.HideProgressDialog();
                            } else if (myResponse.equals("Error")) {
                                String msg = response.getString("Message");
                                // Compared against the exact server text, trailing space included;
                                // any other message is shown as a toast.
                                if (msg.equals("Invalied SecretKey "))

                                {
                                    // Overwriting the token and id with "x" and the credit with
                                    // "0" logs the agent out before Login opens.
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(AirChargeTotal.this, Login.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(AirChargeTotal.this, msg, Toast.LENGTH_SHORT).show();
                                    progess.HideProgressDialog();

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                // Exact class match: a TimeoutError shows the no-connection text and a ServerError
                // the server-error text. Every other VolleyError, including subclasses of these
                // two, gets the generic try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        }) {


        };
        int socketTimeout = 20000;
        // With DefaultRetryPolicy, a retry count below one means the request is sent once and is
        // not repeated after the 20-second timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts the stored quote together with the phone and service id. CustomerPhone is always sent
     * empty, and ActualAmount carries the EndUserPay total.
     */
    private void pay(final String serviceID) {
        RequestQueue queue = getRequestQueue();
        JSONObject details = new JSONObject();
        try {
            details.put("AgentId", userID);
            details.put("SecretKey", token);
            details.put("ServiceId", serviceID);
            details.put("Phone", phone);
            details.put("CustomerPhone", "");
            details.put("AmountInServiceProvider", AmountInServiceProvider);
            details.put("ActualAmount", TotalAmount);
            details.put("Commission", Commission);


        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice", details,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response pay", response.toString());

                            String myResponse = response.getString("Response");
                            if (myResponse.equals("Success")) {
                                String successMsg = response.getString("Message");
                                // InvoiceId is stored for the receipts before print() is called.
                                // When the server sends JSON null, getString returns the text
                                // "null", which printReciept2 checks for.
                                operationID = response.getString("InvoiceId");
                                progess.HideProgressDialog();
                                Toast.makeText(AirChargeTotal.this, successMsg, Toast.LENGTH_LONG).show();
                                // Clearing the inputs means a new top-up has to go through
                                // validation and inquiry again.
                                editTextPhone.setText("");
                                editTextValue.setText("");
                                print();

                            } else if (myResponse.equals("Error")) {
                                String msg = response.getString("Message");
                                if (msg.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(AirChargeTotal.this, Login.class);
                                    // Unlike the enquiry branch, this Login intent adds NEW_TASK,
                                    // which CLEAR_TASK needs in order to empty the back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(AirChargeTotal.this, msg, Toast.LENGTH_SHORT).show();
                                    progess.HideProgressDialog();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        }) {


        };
        // The payment waits 40 seconds, twice the enquiry's timeout, and is also sent only once.
        int socketTimeout = 40000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }

    /**
     * Asks whether to print. Yes dispatches by printer type; no goes straight to Result with keyR
     * "50".
     */
    private void print() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // Clearing checkIsPrint lets the next BitmapWorkerTask run send one
                            // receipt.
                            checkIsPrint = false;
                            // The Bluetooth branch only hands over to printerUtils here. The
                            // bitmap receipt is built in generateImage, which is reached through
                            // printImage.
                            printerUtils.setBluetooth();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(AirChargeTotal.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("keyR", "50");
                        startActivity(intent);

                    }
                }).show();

        // Dialog buttons exist only after show(), so the restyling has to follow it.
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        pbutton.setTextColor(getResources().getColor(R.color.appColor));
        Button pbuttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbuttonOk.setTextColor(getResources().getColor(R.color.appColor));
        pbuttonOk.setBackgroundResource(R.drawable.button);
        pbutton.setBackgroundResource(R.drawable.button);
        // One params object is shared by both buttons, giving each a 10-pixel margin on the left
        // and right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        pbutton.setLayoutParams(layoutParams);
        pbuttonOk.setLayoutParams(layoutParams);
    }

    /**
     * Sets both the JVM default locale and the resource configuration to the saved language code,
     * so later getString calls and inflated layouts follow it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }


    private String getLangCode() {
        // Reads key_lang from the "lang" preferences and falls back to "ar" when nothing is saved.
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps the digits Western whatever the app locale is; the pattern gives
        // year-month-day.
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String Date = df1.format(date.getTime());
        return Date;
    }

    public String GetCurrentTime() {
        Date date = new Date();
        // 24-hour hours and minutes, also formatted with Locale.US digits.
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm", Locale.US);
        String Time = df2.format(date.getTime());
        return Time;
    }

    /**
     * Prints the receipt as text lines on the built-in printer and then opens Result with keyR
     * "50". The returned status string does not change what the caller does next.
     */
    public String printReciept2() {
        try {
            int status = printer.getPaperStatus();
            // Status 0 and 2 show the error dialog and return at once, skipping Result. Only
            // status 1 prints; any other value prints nothing but still continues to Result.
            if (status == 0) {
                progess.Diaolg_erro(AirChargeTotal.this);
                return "No paper";
            } else if (status == 2) {
                progess.Diaolg_erro(AirChargeTotal.this);
                return "Printing error";
            } else if (status == 1) {
                // A failed voltage check returns without a dialog and without opening Result.
                if (!printer.voltageCheck())
                    return "Low baterry";
                String myDate = GetCurrentDate();
                String myTime = GetCurrentTime();

                String date = myDate;
                String time = myTime;
                String phone = this.phone;
                String company = typeCompany;
                String value = amount;

                String totolCost = TotalAmount;
                String orderId = operationID;

                // The logo prints first, then each label followed by its value, with the fields
                // filled in from the payment.
                printPhoto(R.drawable.logo_mobiwire);
                printer.printText("         " + company, true);
                printer.printText("رقم التليفون           " + phone, true);
                printer.printText("قيمة الشحن                   " + value, true);
                printer.printText("اجمالي التكلفة                 " + totolCost, true);
                // Omits the operation line when the server's invoice id came back as JSON null.
                if (!orderId.equals("null")) {
                    printer.printText("رقم العملية : " + orderId, true);
                }
                printer.printText("--------------------------------", true);
                printer.printText("الوقت                        " + time, true);
                printer.printText("التاريخ                  " + date, true);
                printer.printText("اسم المركز : " + this.centerName, true);
                printer.printText("--------------------------------", true);
                printer.printText("             " + "خدمة العملاء", true);
                // Phone and website go through reverse before printing, unlike generateImage,
                // which draws them unchanged.
                printer.printText("           " + reverse(Info.Phone), true);
                printer.printText("         " + reverse(Info.Website), true);
                // Three empty lines end the printed receipt.
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);
            }
        } catch (Exception e) {
            progess.Diaolg_erro(AirChargeTotal.this);
            Log.e("**err", e.toString());
        }

        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "50");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        return "success";
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap into the byte form printImage
     * takes, and prints it at the bitmap's own width and height. A failed decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                final int h = bmp.getHeight();
                final int w = bmp.getWidth();
                printer.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    // Reverses the string byte by byte
    public String reverse(String str) {
        // Uses the platform default charset in both directions; for example "abc" becomes "cba".
        byte[] strAsByteArray = str.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        return new String(result);
    }

    /**
     * Draws the same receipt fields as printReciept2 onto a canvas, converts it to grey and prints
     * it from a background task.
     */
    public void generateImage() {

        String myDate = GetCurrentDate();
        String myTime = GetCurrentTime();

        String date = myDate;
        String time = myTime;
        String phone = this.phone;
        String company = typeCompany;
        String value = amount;
        String totolCost = TotalAmount;
        String orderId = operationID;

        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // Only the template's width is reused; the height is fixed at 900 pixels, below the last
        // text line at y 700.
        Bitmap bmp = Bitmap.createBitmap(tempBitmap.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);

        TextUtils textPol = new TextUtils(canvas, this);
        textPol.initCanvas(bmp);
        textPol.drawImage(bmp.getWidth());
        // The title is drawn at size 30, centred at y 170. The body lines use size 25: they step
        // 50 pixels from 220 to 370, and the rest are 40 pixels apart from 420 to 700.
        textPol.setTextSize(30);
        textPol.drawTextCenter(company, 170);
        textPol.setTextSize(25);
        textPol.drawTextRight("رقم التليفون : " + phone, 220);
        textPol.drawTextRight("قيمة الشحن : " + value, 270);
        textPol.drawTextRight("اجمالي التكلفة : " + totolCost, 320);
        // Unlike the text printer, this line is drawn even when orderId is "null".
        textPol.drawTextRight("رقم العملية : " + orderId, 370);
        textPol.drawTextCenter("-----------------------------------------", 420);
        textPol.drawTextRight("الوقت : " + time, 460);
        textPol.drawTextRight("التاريخ : " + date, 500);
        textPol.drawTextRight("اسم المركز : " + this.centerName, 540);
        textPol.drawTextCenter("-----------------------------------------", 580);
        textPol.drawTextCenter("خدمة العملاء", 620);
        textPol.drawTextCenter(Info.Phone, 660);
        textPol.drawTextCenter(Info.Website, 700);

        // Kept in a field because BitmapWorkerTask reads it rather than taking it as a parameter.
        this.greyBitmap = printerUtils.convertGreyImg(bmp);
        new BitmapWorkerTask().execute();

    }

    @Override
    public void printImage() {
        // Each callback rebuilds the bitmap from the current fields, so a repeated call prints the
        // same data; checkIsPrint limits how many calls actually print.
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so no queued request is processed
            // after the activity is gone.
            requestQueue.stop();
        }
        try {
            // unbindService throws when the service was never bound, so the call is wrapped and
            // the exception only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws when the receiver is not registered, so each stop
            // tolerates that case.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the Bluetooth print off the main thread; onPostExecute does nothing afterwards.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is set on the first run and cleared each time the user chooses to
            // print. Only the first Bluetooth print per print request is sent, and later runs do
            // nothing.
            if ( ! checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
        }
    }
}
