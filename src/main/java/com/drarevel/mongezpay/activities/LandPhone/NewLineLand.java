/*
 * Collects a customer's name, two phone fields and two picked images, sends them as one JSON POST
 * to register a new land line, then prints a receipt. The submit handler checks connectivity,
 * filled fields and both images, and locks the inputs while addRequest is in flight. On a Done
 * response the stored printer type picks the path. Wireless prints text lines through the Printer
 * singleton in printReciept2 and then opens Result. Bluetooth goes through
 * PrinterUtils.setBluetooth, and the printImage callback draws a receipt bitmap in generateImage
 * and prints it on a background task. Token, user id and credit come from the userinfo preferences
 * read in assign.
 */
package com.drarevel.mongezpay.activities.LandPhone;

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
import android.widget.TextView;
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
 * Implements PrinterUtils.InterfacePrinter so PrinterUtils can reach printImage for the bluetooth
 * path; the listener is registered in init.
 */
public class NewLineLand extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    Button btn_add;
    EditText edit_phone ,edit_gov ,edit_name;
    ImageView image_user1 ,image_user2 ;
    ImageView upload2 ,upload1 , cancle1 ,cancle2;
    Bitmap bitmap1 , bitmap2;
    /**
     * Base64 JPEG text of each chosen image. An empty string means the slot has no image, and
     * submit refuses to send until both are non-empty; the cancel buttons reset a slot to empty.
     */
    String txt_image1="" , txt_image2="";
    ProgressDialog progressDialog;
    /**
     * Read once in assign from the userinfo preferences; each falls back to the text 0 when
     * absent.
     */
    String token , userID , credit;
    SharedPreferences preferences;
    RequestQueue requestQueue;
    Locale locale;
    Toolbar toolbar;
    TextView t_credit ;
    String centerName = "";
    String header = "";
    /**
     * Grey receipt bitmap built by generateImage and read by BitmapWorkerTask on its background
     * thread.
     */
    private Bitmap b2;
    /**
     * Printer singleton used by printReciept2 and printPhoto for the wireless path.
     */
    Printer p = Printer.getInstance() ;
    /**
     * Printer path read from printer_shared in init; only wireless and bluetooth trigger printing
     * after a successful request.
     */
    String type = "";
    /**
     * Invoice id taken from a successful response and printed on both receipt forms.
     */
    String operationID ="";
    String date ,time ,ph ,valueCh ,totalach ;
    private PrinterUtils printerUtils;
    /**
     * Set to true when the bitmap print starts and never set back in this class, so at most one
     * bluetooth receipt prints per activity instance.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates with the strings and
        // direction of the saved language.
        loadLanguage();
        setContentView(R.layout.activity_new_line_land);

        init();

        // Listeners are attached after init because they use views found there.
        onClick();

    }

    private void init(){

        edit_gov=findViewById(R.id.gov_newLine);
        edit_phone=findViewById(R.id.phone_newLine);
        edit_name=findViewById(R.id.name_newLine);

        btn_add=findViewById(R.id.add_newLine);
        image_user1 = findViewById(R.id.image1_user);
        image_user2 = findViewById(R.id.image2_user);
        upload2 = findViewById(R.id.upload2);
        upload1 = findViewById(R.id.upload1);
        cancle1 = findViewById(R.id.cancale1);
        cancle2 = findViewById(R.id.cancale2);
        toolbar =findViewById(R.id.toolbar_land_phone_bill);
        t_credit = findViewById(R.id.creditUser_L);

        // assign writes to t_credit and toolbar, so it must run after those findViewById calls.
        assign();
        SharedPreferences printerPref=getSharedPreferences("printer_shared", MODE_PRIVATE);

        // Without a saved choice the wireless path is used.
        type=printerPref.getString("printerType","wireless");



            date="التاريخ";
            time ="الوقت";
            ph="الرقم";
            valueCh="قيمة الفاتورة";
            totalach="اجمالي التكلفة";

            header="منجز للدفع الالكتروني";



        // Registering the listener lets PrinterUtils call printImage on this activity.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
    }

    private void assign(){
        // Volley queue over HurlStack with the SSL socket factory from VolleyNetwork; it carries
        // the add request.
        requestQueue = Volley.newRequestQueue(this,
                new HurlStack(null, VolleyNetwork.createSslSocketFactory()));

        preferences = getSharedPreferences("userinfo" , MODE_PRIVATE);
        token = preferences.getString("usertoken" , "0");
        userID = preferences.getString("userid" , "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");

        progressDialog = new ProgressDialog(this);
        t_credit.setText(credit);

        // The arrow follows reading direction: left for English, right for Arabic. Any other code
        // keeps the toolbar's default icon.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts CategoryLandPhone with clear flags rather than finishing
                // this activity.
                Intent intent = new Intent(NewLineLand.this, CategoryLandPhone.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing txt_image1 is what counts, because the submit check treats an empty
                // string as a missing image.
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1 = "" ;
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
            public void onClick(View view) {
                // Request code 1 tells onActivityResult to fill the first slot; upload2 uses 2 for
                // the second.
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(i, 1);
            }
        });

        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(i, 2);

            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, then the three text fields, then both images.
                // The first failure shows its own toast and nothing is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    if (!edit_gov.getText().toString().isEmpty() && !edit_phone.getText().toString().isEmpty() && !edit_name.getText().toString().isEmpty()) {
                        if (!txt_image1.equals("") && !txt_image2.equals("")) {
                            // Inputs are locked before the request so a second tap cannot send a
                            // duplicate. The error, JSON and network-failure paths unlock them,
                            // while a Done response leaves them locked as the screen moves on.
                            btn_add.setClickable(false);
                            edit_name.setEnabled(false);
                            edit_gov.setEnabled(false);
                            edit_phone.setEnabled(false);

                            progressDialog.ShowProgressDialog(false);
                            addRequest(edit_gov.getText().toString(), edit_phone.getText().toString(), edit_name.getText().toString());

                        } else
                            Toast.makeText(NewLineLand.this, getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(NewLineLand.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addRequest(String gov ,String phone  ,final String name){

        // The body carries the stored credentials, the three entered fields and both Base64
        // images.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerName", name);
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Gov", gov);
            jsonObject.put("Phone", phone);
            jsonObject.put("FirstAttachment", txt_image1);
            jsonObject.put("SecondAttachment", txt_image2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/NewLandLine/Add", jsonObject,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    try {
                        // Response and Message are both required. If either is missing, getString
                        // throws and the catch below unlocks the form.
                        String res = response.getString("Response");
                        String msg = response.getString("Message");
                        if (res.equals("Done")){
                            Toast.makeText(NewLineLand.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                            // This runs after the toast and dialog are dismissed. A missing
                            // InvoiceId therefore still falls into the catch, which unlocks the
                            // form without printing.
                            operationID=response.getString("InvoiceId");
                            // Any printer type other than wireless or bluetooth skips both
                            // printing and navigation.
                            if(type.equals("wireless"))
                                printReciept2();
                        else if(type.equals("bluetooth")){
                            // Bluetooth printing goes through PrinterUtils; the receipt bitmap
                            // itself is built in the printImage callback.
                            printerUtils.setBluetooth();
                        }
                        }
                        else if (res.equals("Error")) {
                            // On this exact server text, token and user id are overwritten with x
                            // and credit with 0. Login then opens in a new task that clears this
                            // one.
                            if (msg.equals("Invalied SecretKey")) {
                                 preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();

                                Intent intent = new Intent(NewLineLand.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(NewLineLand.this, msg, Toast.LENGTH_LONG).show();
                                progressDialog.HideProgressDialog();
                                btn_add.setClickable(true);
                                edit_name.setEnabled(true);
                                edit_gov.setEnabled(true);
                                edit_phone.setEnabled(true);
                            }
                        }
                        else {
                            // Any Response other than Done or Error is handled like an error, with
                            // Message shown as given.
                            Toast.makeText(NewLineLand.this, msg, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn_add.setClickable(true);
                            edit_name.setEnabled(true);
                            edit_gov.setEnabled(true);
                            edit_phone.setEnabled(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("** err json" ,  e.toString());
                        progressDialog.HideProgressDialog();
                        btn_add.setClickable(true);
                        edit_name.setEnabled(true);
                        edit_gov.setEnabled(true);
                        edit_phone.setEnabled(true);
                    }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form is unlocked first so the user can retry after the toast.
                progressDialog.HideProgressDialog();
                btn_add.setClickable(true);
                edit_name.setEnabled(true);
                edit_gov.setEnabled(true);
                edit_phone.setEnabled(true);
                // Classes are compared exactly, so only TimeoutError and ServerError themselves
                // get the specific messages; subclasses get the generic one.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // The timeout is 60000 ms. With a retry count of -1, Volley's DefaultRetryPolicy allows no
        // retry, so the first timeout reaches onErrorResponse, and a backoff of 0 keeps the
        // timeout fixed.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage(){
        // Setting both the default locale and the resource configuration makes formatting and
        // resource lookup follow the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale =locale;
        getResources().updateConfiguration(configuration , this.getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang",MODE_PRIVATE);
        // Arabic is used when no language has been saved.
        String code =sharedPreferences.getString("key_lang","ar");
        Log.e("**code" , code);
        return code;
    }

    private String imageToString(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Always JPEG at quality 100, so a picked PNG is re-encoded and loses transparency.
        // Base64.DEFAULT wraps the output with a newline every 76 characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        byte[] imageBytes = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent){
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Requires RESULT_OK and a returned intent; a cancelled picker leaves the slot unchanged.
        if (requestCode ==1 && resultCode==RESULT_OK && imageReturnedIntent!=null){

            Uri uri = imageReturnedIntent.getData();
            // getType can return null; String.valueOf turns that into the text null, which fails
            // the type test and shows the confirmImage toast.
            String mimeType = String.valueOf(getContentResolver().getType(uri));
            Log.e("** mimeType" , mimeType);
            // A substring test: types containing png, jpeg or jpg pass and any other type is
            // rejected.
            if(mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {

            try {
                // On IOException the catch only logs, so txt_image1 stays empty or keeps its
                // earlier image.
                bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                image_user1.setVisibility(View.VISIBLE);
                upload1.setVisibility(View.GONE);
                image_user1.setImageBitmap(bitmap1);
                // The encoded text is what gets uploaded; the bitmap is only displayed.
                txt_image1 = imageToString(bitmap1);
                cancle1.setVisibility(View.VISIBLE);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else
                Toast.makeText(NewLineLand.this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
    }

        else if (requestCode == 2 && resultCode == RESULT_OK && imageReturnedIntent!=null){
            Uri uri = imageReturnedIntent.getData();
            // Lower-casing lets a type such as image/PNG pass the test below.
            String mimeType = String.valueOf(getContentResolver().getType(uri)).toLowerCase();
            
            Log.e("** mimeType" , mimeType);

            if(mimeType.contains("png") || mimeType.contains("jpeg") ||  mimeType.contains("jpg")) {

                try {
                    bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    image_user2.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    image_user2.setImageBitmap(bitmap2);
                    txt_image2 = imageToString(bitmap2);
                    cancle2.setVisibility(View.VISIBLE);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else
                Toast.makeText(NewLineLand.this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Paper status 0 or 2 shows the error dialog and returns before Result opens. Status 1 with
     * low voltage returns without a dialog. Any other status skips printing but still opens
     * Result.
     */
    private String printReciept2() {

        try {
            // 3 means do not print; only status 1 with a passing voltage check sets 1.
            int printingStatus = 3 ;

            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    progressDialog.Diaolg_erro(NewLineLand.this);
                    return "No paper";
                case 1:
                    if(p.voltageCheck()) {
                        printingStatus = 1;
                    }else {
                        return "Low baterry";
                    }
                    break;

                case 2:
                    progressDialog.Diaolg_erro(NewLineLand.this);
                    return "Printing error";

                default:
                    printingStatus = 3;
                    break;
            }

            String m_phone = "";
            String m_customerName="";

            String time = GetCurrentTime();
            String date = GetCurrentDate();

            // The printed number is the two fields joined with no separator; for example 02 and
            // 12345678 give 0212345678.
            m_phone = edit_gov.getText().toString()+edit_phone.getText().toString();
            m_customerName=edit_name.getText().toString();

            if (printingStatus == 1) {

                printPhoto(R.drawable.logo_mobiwire);

                p.printText("         " +"تعاقد خط ارضي",true);
                p.printText("رقم التليفون " + " : " + m_phone);
                p.printText("الاسم "+" : " + m_customerName);
                // A JSON null InvoiceId comes back from getString as the text null, and this line
                // is then left out.
                if(!operationID.equals("null"))
                p.printText(" رقم العملية" + " : " + operationID, true);
                p.printText("-------------------------------",true);

                p.printText("الوقت" + "                       " + time, true);
                p.printText("التاريخ"+ "                 " + date, true);
                p.printText("اسم المركز" + " : " + centerName, true);
                p.printText("-------------------------------",true);
                p.printText("             " + "خدمة العملاء" ,true);
                // Phone and website are printed byte-reversed here, while the bluetooth image
                // draws them unreversed.
                p.printText("           " + reverse(Info.Phone) ,true);
                p.printText("         " + reverse(Info.Website),true);

                p.printText("",true);p.printText("",true);
                p.printText("",true);
            }

        } catch (Exception e) {
            // Any exception while printing shows the error dialog but still falls through to open
            // Result.
            progressDialog.Diaolg_erro(NewLineLand.this);

            Log.e("**err" , e.toString());
        }
        // Result receives the keyR and typeR extras; the clear flags keep this form off the back
        // stack.
        Intent intent = new Intent(NewLineLand.this, Result.class);
        intent.putExtra("keyR" , "78");
        intent.putExtra("typeR" , "تعاقد خط ارضي "  );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate(){
        String strDate = "";
        Date currentTime = new Date();
        // Locale.US keeps Western digits whatever default locale loadLanguage has set.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US );
        strDate= formatter.format(currentTime.getTime());
        return strDate;
    }

    public String GetCurrentTime(){
        String strDate = "";
        Date currentTime = new Date();
        SimpleDateFormat formatter;
        // 24-hour hours and minutes, for example 14:05.
        formatter = new SimpleDateFormat("HH:mm", Locale.US);
        strDate= formatter.format(currentTime.getTime());
        return strDate;
    }

    public String reverse(String string) {
        // Reverses the bytes of the default-charset encoding and decodes them again; for ASCII
        // text this is a plain reversal, so 0123 becomes 3210.
        byte[] bytes = string.getBytes();
        byte[] newbytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            newbytes[i] = bytes[bytes.length - i - 1];
        }
        String str = new String(newbytes);
        return  str;
    }

    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if(bmp!=null){
                // Utils.decodeBitmap turns the bitmap into printer bytes, which are passed on with
                // the bitmap's pixel width and height.
                byte[] command = Utils.decodeBitmap(bmp);

                int height= bmp.getHeight();
                int width= bmp.getWidth();
                p.printImage(command, width,height);

            }else{
                // A missing drawable is only logged, and the text receipt still prints without the
                // logo.
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Draws the bluetooth receipt onto a canvas sized from the newimage drawable: the logo at the
     * top-left, then centered and right-aligned text lines. It then converts the result to grey
     * and starts the background print.
     */
    public void generateImage()
    {
        Bitmap bmpMain = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // ARGB_4444 uses half the memory per pixel of ARGB_8888; the image is reduced to grey
        // before printing in any case.
        Bitmap bmpTemp = Bitmap.createBitmap(bmpMain.getWidth(), bmpMain.getHeight(),Bitmap.Config.ARGB_4444);

        Canvas canvasTemp = new Canvas(bmpTemp);

        TextUtils textUtils=new TextUtils(canvasTemp);
        textUtils.initCanvas(bmpTemp);

        int y=0;

        Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);

        // Text starts 100px above the bottom edge of the logo
        y=bmp.getHeight()-100;
        try{
            // A drawing failure is only logged, so the text still renders.
            canvasTemp.drawBitmap(bmp,0, 0, null);
        }catch(Exception e){
            e.printStackTrace();
        }


        String time = GetCurrentTime();
        String date = GetCurrentDate();

        String m_phone = "";
        String m_customerName="";


        m_phone = edit_gov.getText().toString()+edit_phone.getText().toString();
        m_customerName=edit_name.getText().toString();

 textUtils.setTextSize(30);
        textUtils.drawTextCenter("تعاقد خط ارضي",y);


        textUtils.setTextSize(25);
        // Lines step 50 px through the operation number and 40 px after it. With a 300 px logo,
        // the title sits at 200, phone at 250, name at 300, operation at 350, the first rule at
        // 400, time at 440, and the website at 680.
        y+=50;

        textUtils.drawTextRight("رقم التليفون : "  + m_phone ,y);
        y+=50;

        textUtils.drawTextRight("الاسم : "  + m_customerName ,y);
        y+=50;
        // Unlike the wireless receipt, the operation number is drawn even when it is the text
        // null.
        textUtils.drawTextRight("رقم العملية : " + operationID,y);
        y+=50;
        textUtils.drawTextCenter("-----------------------------------------",y);
        y+=40;
        textUtils.drawTextRight("الوقت : "+time ,y);
        y += 40;
        textUtils.drawTextRight("التاريخ : "+date ,y);
        y += 40;
        textUtils.drawTextRight("اسم المركز : "  + centerName ,y);
        y += 40;
        textUtils.drawTextCenter("-----------------------------------------",y);
        y+=40;
        textUtils.drawTextCenter("خدمة العملاء" ,y);
        y+=40;
        textUtils.drawTextCenter(Info.Phone ,y);
        y+=40;
        textUtils.drawTextCenter(Info.Website,y);
        // The grey bitmap goes into b2 because the background task reads it from that field.
        b2 = printerUtils.convertGreyImg(bmpTemp);
        // Printing runs on an AsyncTask, off the main thread.
        new BitmapWorkerTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws when the service is not bound, so teardown logs the exception
            // instead of crashing.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        try {

            // The receiver is unregistered on every stop; if it was never registered, the
            // exception is caught and logged.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Runs the bluetooth print off the UI thread; checkIsPrint stops a second execution from
     * printing the same receipt again.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            if(!checkIsPrint){
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }
    @Override
    public void printImage() {
        generateImage();

    }
}
