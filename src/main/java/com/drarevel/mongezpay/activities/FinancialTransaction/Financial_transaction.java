/*
 * Runs one bill or wallet payment from input through enquiry, confirmation, payment and receipt
 * printing. onCreate applies the saved language, assign relabels the form from the ServiceID
 * extra, and the pay button validates the input and picks one of three routes. Services 73 to 75
 * use the Volley cost lookup in serviceCost, then pay or payBill. Services 638, 845 and 642 use
 * enquiryParam, then payParam. All other services use enquiry, then payBill. Each route fills the
 * dialog rebuilt by dialog_check and keeps list, Note, modelEnquiry and the cost fields, which the
 * payment and print steps read later, so an enquiry must finish before its confirm button is
 * pressed. A successful payment stores the invoice id and either prints directly on the built-in
 * Printer or starts PrinterUtils Bluetooth printing, whose printImage callback draws a receipt
 * bitmap; a rejected session key wipes the stored login and opens Login.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.mongezpay.Network.Api;
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.Utils.AppUtils;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.adapter.AdapterDynamicList;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.BillsEnquiry.ModelEnquiry;
import com.drarevel.mongezpay.model.HousingBank.Input_Param;
import com.drarevel.mongezpay.model.HousingBank.RequestEnquiry;
import com.drarevel.mongezpay.model.HousingBank.RequestPay;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.PayBill;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Financial_transaction extends AppCompatActivity implements PrinterUtils.InterfacePrinter{

    private EditText socialHousingId;
    private EditText socialHousingCount;
    /**
     * num is the first input, whose label assign changes per service, and v_amount is the second
     * input, which is hidden for services that set valueBoolean.
     */
    TextView v_amount,title,diaolg_amont,num,dialog_customerName;
    Button pay;
    Dialog dialog;
    Toolbar toolbar;
    Button done_dialog,cancle_diaolg;
    TextView dialog_comm,dialog_service,dialog_total;
    /**
     * Set by the latest enquiry or cost reply. totalAmount is serviceCost plus the amount, so a
     * cost of 5.0 and an amount of "100" give 105.0. pay and both receipt builders read these
     * values.
     */
    Double serviceCost,comission,totalAmount;
    /**
     * amount starts as the form text and is overwritten by AmountInServiceProvider when an enquiry
     * reply arrives. token and userID come from the "userinfo" preferences, and key is the
     * optional "keyFinancial" extra that can replace the title.
     */
    String amount,key,token,phoneNum,serviceID,userID,serviceName;
    /**
     * Set from v_amount only for services 824, 826, 823, 779 and 778, and passed as the last
     * argument of enquiry. For any other service on the enquiry route it stays null.
     */
    private String value;
    TextView valueLabel,labelName;
    private EditText textNationalID ;
    private EditText textInstallmentsNumber;
    private LinearLayout socialHousingLayout;

    LinearLayout valueLayout;
    ProgressDialog progress;
    private LinearLayout layoutHousingBank;
    private LinearLayout AlexLayout;
    private EditText identificationNumber;
    private EditText mobileNumber;
    private EditText nationalIDNumber;
    /**
     * Holds the body of the latest enquiry reply. It is assigned before the Response text is
     * checked, and payBill and payParam take the amounts they send from it.
     */
    ModelEnquiry modelEnquiry;
    SharedPreferences preferences;
    /**
     * Printer singleton used when the printer type is "wireless"; printReciept2 writes to it
     * directly.
     */
    Printer p = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * Grey-scale receipt bitmap produced by generateImage and printed by BitmapWorkerTask.
     */
    private Bitmap b2;
    /**
     * Read once in assign, defaulting to "wireless". After a payment, "wireless" prints directly
     * and "bluetooth" goes through PrinterUtils; any other value prints nothing.
     */
    String type_print;
    /**
     * Copied from the housing bank fields on each pay click. For service 638 they become the first
     * two enquiry parameters.
     */
    String NationalID ="";
    String InstallmentsNumber ="";
    /**
     * InvoiceId of the latest successful payment. The direct receipt leaves it out when it is the
     * text "null".
     */
    String operationID = "";
    private boolean checkIsPrint = false;
    /**
     * Built from the dynamic list by each successful enquiry. payBill sends it as "Note"; payParam
     * and pay do not send it.
     */
    private String Note = "";
    /**
     * Filled from socialHousingId only when the service is 845, and sent inside RequestEnquiry.
     * For other services it stays the empty string.
     */
    private String customerPhone = "";
    /**
     * true for services whose second input is hidden. validation uses it to decide which fields
     * must be non-empty.
     */
    private boolean valueBoolean = false;
    /**
     * Dynamic items from the latest successful enquiry, null before any. It feeds the dialog list,
     * Note, and both receipt layouts, where more than five items make the generated image taller.
     */
    ArrayList<DynamicListItem> list;
    /**
     * Static, so every instance of this activity shares one queue; getRequestQueue creates it on
     * first use.
     */
    private static RequestQueue requestQueue;

    /**
     * loadLanguage runs before setContentView so the layout inflates with the saved locale's
     * strings. init runs before onClick because the listeners reference the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_financial_transaction);
        init();
        onClick();
    }

    /**
     * Binds every form view and creates the progress dialog. assign is called last because it
     * writes labels and visibility on these views.
     */
    private void init(){
        toolbar = findViewById(R.id.toolbar_bill_fin_pay);
        valueLayout = findViewById(R.id.valueLayout);
        num = findViewById(R.id.mobile_fin);
        v_amount = findViewById(R.id.amount_fin);
        pay = findViewById(R.id.pay_fin);
        title = findViewById(R.id.toolbar_title_fin);
        labelName = findViewById(R.id.labelName);
        progress = new ProgressDialog(Financial_transaction.this);
        layoutHousingBank = findViewById(R.id.layoutHousingDevelopment);
        textNationalID = findViewById(R.id.nationalID);
        textInstallmentsNumber = findViewById(R.id.installmentsNumber);
        valueLabel = findViewById(R.id.valueLabel);
        AlexLayout = findViewById(R.id.AlexLayout);
        identificationNumber = findViewById(R.id.identificationNumber);
        mobileNumber = findViewById(R.id.mobileNumber);
        nationalIDNumber = findViewById(R.id.nationalIDNumber);
        socialHousingLayout = findViewById(R.id.socialHousingLayout);
        socialHousingId = findViewById(R.id.socialHousingId);
        socialHousingCount = findViewById(R.id.socialHousingCount);
        assign();
    }

    /**
     * The ServiceID extra must be present, because switching on a null String throws
     * NullPointerException. The extra decides the labels, which optional layouts show, and whether
     * the second input is hidden.
     */
    private void assign(){
        key = getIntent().getStringExtra("keyFinancial");
        serviceID = getIntent().getStringExtra("ServiceID");
        serviceName = getIntent().getStringExtra("ServiceName");
        // Ids not listed here, such as 73 to 75, keep the default layout with valueBoolean false,
        // so both inputs are required. 823 and 778 only relabel both inputs and keep the second
        // one visible.
        switch (serviceID){
            case "648" :
            case "598" :
            case "647" :
            case "678" :
            case "675" :  {
                labelName.setText(getResources().getString(R.string.idNumber));
                valueLayout.setVisibility(View.GONE);
                valueBoolean = true;
                break;
            }
            // The housing bank layout provides the national id and installments fields that
            // validation requires and that the pay click sends as enquiry parameters.
            case "638" :  {
                valueLayout.setVisibility(View.GONE);
                labelName.setText(getResources().getString(R.string.clientAccNum));
                layoutHousingBank.setVisibility(View.VISIBLE);
                valueBoolean = true;
                break;
            }
            case "824" :
            case "826" : {
                valueLayout.setVisibility(View.GONE);
                labelName.setText(getResources().getString(R.string.referenceNumber));
                valueBoolean = true;
                break;
            }
            case "779" : {
                valueLayout.setVisibility(View.GONE);
                labelName.setText(getResources().getString(R.string.num_account));
                valueBoolean = true;
                break;
            }
            case "823" : {
                labelName.setText(getResources().getString(R.string.unitCode));
                valueLabel.setText(getResources().getString(R.string.installmentsNumber));
                break;
            }
            case "778" : {
                labelName.setText(getResources().getString(R.string.National_ID));
                valueLabel.setText(getResources().getString(R.string.mobile_num));
                break;
            }
            case "783" : {
                valueLayout.setVisibility(View.GONE);
                labelName.setText(getResources().getString(R.string.customerOrder));
                valueBoolean = true;
                break;
            }
            // The extra layout holds three fields, all required by validation and sent in order as
            // the three enquiry parameters.
            case "642" :  {
                valueLayout.setVisibility(View.GONE);
                labelName.setText(getResources().getString(R.string.verificationNumber));
                AlexLayout.setVisibility(View.VISIBLE);
                valueBoolean = true;
                break;
            }
            // The social housing layout adds two fields: its count field becomes the first enquiry
            // parameter and its id field becomes customerPhone.
            case "845" :  {
                valueLayout.setVisibility(View.GONE);
                labelName.setText(getResources().getString(R.string.electronicPaymentNumber));
                socialHousingLayout.setVisibility(View.VISIBLE);
                valueBoolean = true;
                break;
            }
        }
        // The service name is the default title. A recognised key below can replace it.
        title.setText(serviceName);

        // Missing values fall back to "0". After a rejected session the code elsewhere writes "x"
        // into both keys.
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        // The printer type is stored in its own preferences file; "wireless" is used when none is
        // saved.
        type_print = getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");

        // The back arrow points left only for English. Any other code, including the "ar" default,
        // gets the right-pointing arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Registering this activity as listener lets PrinterUtils call printImage back once a
        // Bluetooth printer is ready, which runs generateImage.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        // Only the keys "1", "2" and "3" replace the title with a string resource; any other key,
        // or none, keeps the service name.
        if (key != null){
            if (key.equals("1")){
                title.setText(getResources().getString(R.string.orange_mone));
            }
            else if (key.equals("2")){
                title.setText(getResources().getString(R.string.vodafone_cash));
            }
            else if (key.equals("3")){
                title.setText(getResources().getString(R.string.etisalt_cash));
            }
        }

    }

    /**
     * Sets both listeners. The toolbar returns to the category screen with clearing flags, and the
     * pay button starts the route chosen for this service.
     */
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Connectivity is checked first, then validation. Only then are the inputs copied into
        // fields and the progress dialog shown, so an early rejection leaves no progress visible.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStatus status  = AppStatus.getInstance(getApplicationContext());
                if (status.isOnline()){
                    if (validation()){
                        phoneNum = num.getText().toString();
                        amount = v_amount.getText().toString();
                        NationalID = textNationalID.getText().toString();
                        InstallmentsNumber = textInstallmentsNumber.getText().toString();
                        progress.ShowProgressDialog(false);
                        // Maps the service id to a route code. For example "845" gives 4, which
                        // reads customerPhone from socialHousingId and sends socialHousingCount as
                        // the only non-empty parameter. Unlisted ids give -1 and fall to the
                        // default branch.
                        int code ;
                        switch (serviceID){
                            case "73" :  { code = 0 ; break;}
                            case "74" :  { code = 1 ; break;}
                            case "75" :  { code = 2 ; break;}
                            case "638" : { code = 3 ; break;}
                            case "845" : { code = 4 ; break;}
                            case "642" : { code = 5 ; break;}
                            case "824" : { code = 6 ; break;}
                            case "826" : { code = 7 ; break;}
                            case "823" : { code = 8 ; break;}
                            case "779" : { code = 9 ; break;}
                            case "778" : { code = 10 ; break;}
                            default: code = -1;
                        }
                        switch (code){
                            // Codes 0 to 2, services 73 to 75, skip the server enquiry and ask
                            // serviceCost for fees on the entered amount.
                            case 0 :{
                                serviceCost(serviceID);
                                break;
                            }
                            case 1 :{
                                serviceCost(serviceID);
                                break;
                            }
                            case 2 :{
                                serviceCost(serviceID);
                                break;
                            }
                            // Service 638 sends the national id and the installments number as the
                            // first two parameters, with an empty third one.
                            case 3 :{
                                enquiryParam(serviceID,NationalID,InstallmentsNumber,"");
                                break;
                            }
                            case 4 :{
                                customerPhone = socialHousingId.getText().toString();
                                enquiryParam(serviceID,socialHousingCount.getText().toString(),"","");
                                break;
                            }
                            // Service 642 passes its three fields in the same order that
                            // validation checks them.
                            case 5 :{
                                enquiryParam(serviceID,identificationNumber.getText().toString(),mobileNumber.getText().toString(),nationalIDNumber.getText().toString());
                                break;
                            }
                            case 6 :
                            case 7 :
                            case 8 :
                            case 9 :
                            // These services copy v_amount into value before the enquiry. For 824,
                            // 826 and 779 the field is hidden, so value takes whatever text the
                            // hidden field holds.
                            case 10 :{
                                value = v_amount.getText().toString();
                                enquiry(serviceID);
                                break;
                            }
                            // Every other id, including those labelled idNumber and customerOrder
                            // in assign, calls enquiry without updating value.
                            default: {
                                enquiry(serviceID);
                                break;
                            }
                        }
                    }
                    else {
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With valueBoolean false, or for 823 and 778, both num and v_amount must be non-empty.
     * Otherwise 638, 845 and 642 check only their own extra fields, and any other such service
     * needs only num. For example, service 779 with num "123" and an empty amount passes.
     */
    private boolean validation(){
        if (valueBoolean && !serviceID.equals("823") && !serviceID.equals("778")){
            if (serviceID.equals("638")){
                return !(textNationalID.getText().toString().isEmpty() || textInstallmentsNumber.getText().toString().isEmpty());
            }else if (serviceID.equals("845")){
                return !(socialHousingCount.getText().toString().isEmpty() || socialHousingId.getText().toString().isEmpty());
            } else if (serviceID.equals("642")){
                return !(identificationNumber.getText().toString().isEmpty() || mobileNumber.getText().toString().isEmpty() || nationalIDNumber.getText().toString().isEmpty());
            }else {
                return !num.getText().toString().isEmpty();
            }

        }else {
            return !(num.getText().toString().isEmpty() || v_amount.getText().toString().isEmpty());
        }
    }

    /**
     * Calls the Retrofit enquiry with two fixed leading arguments, then the session, service id,
     * phoneNum and value. On success it builds Note, computes the costs, rebuilds and shows the
     * confirmation dialog, and wires confirm to payBill.
     */
    private void enquiry(String ServiceId){
        Service.getService().creatRetrofite().enquiry("v2","",userID,token,ServiceId,phoneNum,value).enqueue(new Callback<ModelEnquiry>() {
            @Override
            public void onResponse(Call<ModelEnquiry> call, Response<ModelEnquiry> response) {
                progress.HideProgressDialog();
                // A non-2xx status or an empty body only shows the retry toast; the fields keep
                // their earlier values.
                if (response.isSuccessful() && response.body() != null){
                    ModelEnquiry body = response.body();
                    String Response = body.getResponse();
                    String Message = body.getMessage();
                    boolean BalancePayable = body.getBalancePayable();
                    modelEnquiry = body;
                    if (Response.equals("Success")){
                        list = modelEnquiry.getDynamicList();
                        Note = "";
                        for (int i=0 ; i < list.size() ; i++){
                            if (i == list.size() -1) {
                                // The last item gets no trailing separator. Colons are stripped
                                // from names so " : " only ever separates name from value. Items
                                // "A:"=1 and "B"=2 give "A : 1 ; B : 2". Note is cleared first,
                                // so it holds only this reply's items.
                                Note =  Note + list.get(i).getName().replace(":","") + " : " + list.get(i).getValue();
                                break;
                            }
                            Note =  Note + list.get(i).getName().replace(":","") + " : " + list.get(i).getValue() + " ; ";
                        }
                        // ServiceCost, Commission and AmountInServiceProvider must parse as
                        // numbers; parseDouble throws for anything else. The dialog shows the
                        // server's own strings, and the parsed values are used only for
                        // totalAmount and the receipts.
                        serviceCost = Double.parseDouble(body.getServiceCost());
                        comission = Double.parseDouble(body.getCommission());
                        amount = body.getAmountInServiceProvider();
                        Double FinalAmount = Double.parseDouble(amount);
                        totalAmount = (serviceCost + FinalAmount);
                        // dialog_check creates a new dialog and rebinds the dialog views, so it
                        // has to come before any text or listener is set on them.
                        dialog_check();
                        // With no dynamic items the dialog shows the customer name; otherwise the
                        // items fill the dialog's list.
                        if (list.isEmpty()){
                            dialog_customerName.setText(body.getCustomerName());
                        }
                        else {
                            viewDetailsLayout(list);
                        }
                        dialog_comm.setText(body.getCommission());
                        dialog_service.setText(body.getServiceCost());
                        dialog_total.setText(body.getEndUserPay());
                        diaolg_amont.setText(body.getAmountInServiceProvider());
                        progress.HideProgressDialog();
                        dialog.show();
                        // When the reply says the balance cannot cover the payment, the confirm
                        // button is hidden and the cancel button shows the not-enough-credit text,
                        // so the user can only close the dialog.
                        if (!BalancePayable){
                            done_dialog.setVisibility(View.GONE);
                            cancle_diaolg.setText(getResources().getString(R.string.notenough_credit));
                        }
                        // The listeners are attached after show, but on the main thread before any
                        // click can be handled. Confirm reuses the modelEnquiry and Note stored
                        // above.
                        done_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progress.ShowProgressDialog(false);
                                payBill();
                            }
                        });
                        cancle_diaolg.setOnClickListener((new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }));
                    }else {
                        // Only the exact message "Invalied SecretKey ", with its trailing space,
                        // logs the user out. Token and user id become "x", credit becomes "0", and
                        // Login starts as a new cleared task.
                        if (Response.equals("Error") && Message.equals("Invalied SecretKey ")){
                            preferences  = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(Financial_transaction.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else {
                            Toast.makeText(Financial_transaction.this,Message,Toast.LENGTH_SHORT).show();}

                    }
                }else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.pleaseTryagain),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<ModelEnquiry> call, Throwable t) {
                progress.HideProgressDialog();
                if (t instanceof SocketTimeoutException){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }
                else if (t instanceof ServerError){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends a RequestEnquiry body carrying customerPhone, the session, phoneNum, the three
     * parameters and the service id. The reply is handled the same way as in enquiry, but confirm
     * calls payParam with the same final parameters, so the payment matches what was enquired.
     */
    private void enquiryParam(String ServiceId, final String param1, final String param2, final String param3){
        Api api = Service.getService().creatRetrofite();
        final Input_Param Param = new Input_Param(param1, param2, param3);
        api.enquiryHousingBank("v2", new RequestEnquiry(customerPhone,token,phoneNum,Param,userID,ServiceId)).enqueue(new Callback<ModelEnquiry>() {
            @Override
            public void onResponse(Call<ModelEnquiry> call, Response<ModelEnquiry> response) {
                progress.HideProgressDialog();
                if (response.isSuccessful() && response.body() != null){
                    ModelEnquiry body = response.body();
                    String Response = body.getResponse();
                    String Message = body.getMessage();
                    boolean BalancePayable = body.getBalancePayable();
                    modelEnquiry = body;
                    if (Response.equals("Success")){
                        list = modelEnquiry.getDynamicList();
                        Note = "";
                        for (int i=0 ; i < list.size() ; i++){
                            // Note is built here as in enquiry, although payParam does not send
                            // it.
                            if (i == list.size() -1) {
                                Note =  Note + list.get(i).getName().replace(":","") + " : " + list.get(i).getValue();
                                break;
                            }
                            Note =  Note + list.get(i).getName().replace(":","") + " : " + list.get(i).getValue() + " ; ";
                        }
                        serviceCost = Double.parseDouble(body.getServiceCost());
                        comission = Double.parseDouble(body.getCommission());
                        amount = body.getAmountInServiceProvider();
                        Double FinalAmount = Double.parseDouble(amount);
                        totalAmount = (serviceCost + FinalAmount);
                        dialog_check();
                        if (list.isEmpty()){
                            dialog_customerName.setText(body.getCustomerName());
                        }
                        else {
                            viewDetailsLayout(list);
                        }
                        dialog_comm.setText(body.getCommission());
                        dialog_service.setText(body.getServiceCost());
                        dialog_total.setText(body.getEndUserPay());
                        diaolg_amont.setText(body.getAmountInServiceProvider());
                        progress.HideProgressDialog();
                        dialog.show();
                        if (!BalancePayable){
                            done_dialog.setVisibility(View.GONE);
                            cancle_diaolg.setText(getResources().getString(R.string.notenough_credit));
                        }
                        done_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progress.ShowProgressDialog(false);
                                // The captured parameters are passed unchanged, so later edits to
                                // the form fields do not change what is paid.
                                payParam(param1,param2,param3);
                            }
                        });
                        cancle_diaolg.setOnClickListener((new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }));

                    }else {
                        if (Response.equals("Error") && Message.equals("Invalied SecretKey ")){
                            preferences  = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(Financial_transaction.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else {Toast.makeText(Financial_transaction.this,Message,Toast.LENGTH_SHORT).show();}

                    }
                }else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.pleaseTryagain),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<ModelEnquiry> call, Throwable t) {
                progress.HideProgressDialog();
                if (t instanceof SocketTimeoutException){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }
                else if (t instanceof ServerError){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Looks up the list inside the dialog, so it has to run after dialog_check. A null list leaves
     * the list without an adapter.
     */
    private void viewDetailsLayout(ArrayList<DynamicListItem> list){
        RecyclerView recyclerView = dialog.findViewById(R.id.recycleDetails);
        if (list != null){
            AdapterDynamicList adapter = new AdapterDynamicList(Financial_transaction.this,list);
            recyclerView.setLayoutManager(new LinearLayoutManager(Financial_transaction.this));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Posts the enquired amounts, commission and customer name from modelEnquiry, plus Note, to
     * the invoice endpoint, with the service id as the cType query parameter. CustomerPhone and
     * Date are sent empty. Success stores the invoice id and prints.
     */
    private void payBill(){
        // One shared queue is reused for every payment, using the app's SSL socket factory through
        // HurlStack.
        RequestQueue queue = getRequestQueue();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",serviceID);
            jsonObject.put("Phone",phoneNum);
            jsonObject.put("CustomerPhone","");
            // The amounts come from the enquiry reply, not the form, so they match what the
            // confirmation dialog showed.
            jsonObject.put("AmountInServiceProvider",modelEnquiry.getAmountInServiceProvider());
            jsonObject.put("ActualAmount",modelEnquiry.getEndUserPay());
            jsonObject.put("Commission",modelEnquiry.getCommission());
            jsonObject.put("CustomerName",modelEnquiry.getCustomerName());
            jsonObject.put("Date","");
            jsonObject.put("Note",Note);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice?cType="+serviceID, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    // This endpoint reports success as "Success", while pay treats "Done" as
                    // success.
                    if (Response.equals("Success")) {
                        progress.HideProgressDialog();
                        Toast.makeText(Financial_transaction.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");
                        if (type_print.equals("wireless")){
                            printReciept2();
                        }
                        else if (type_print.equals("bluetooth")){
                            // Clearing the flag lets the next printImage callback print one
                            // picture for this payment.
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }
                    }
                    else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        // The trailing space must match exactly; any other Error message is shown
                        // as a toast.
                        if (Message.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(Financial_transaction.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(Financial_transaction.this, Message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();}
                else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 50 second timeout with a max-retry count of -1 means Volley makes no second attempt,
        // so a timed-out payment is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        queue.add(request);
    }

    /**
     * Posts a RequestPay built from the session, the service id, phoneNum, an empty field, the
     * enquired amounts and the enquiry parameters. Success stores the invoice id and prints,
     * without the paid toast that payBill shows.
     */
    private void payParam(final String param1,final String param2,final String param3){
        Api api = Service.getService().creatRetrofite();
        final Input_Param Param = new Input_Param(param1, param2, param3);
        api.payHousingBank(new RequestPay(userID, token, serviceID, phoneNum,"",
                modelEnquiry.getAmountInServiceProvider(), modelEnquiry.getEndUserPay(), modelEnquiry.getCommission(),
                Param)).enqueue(new Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                // Both callbacks make the confirm button clickable again and hide the progress
                // before handling the result.
                done_dialog.setClickable(true);
                progress.HideProgressDialog();
                if (response.isSuccessful() && response.body() != null){
                    String Response = response.body().getResponse();
                    String Message = response.body().getMessage();
                    if (Response.equals("Success")){
                        operationID = response.body().getInvoiceId();
                        if (type_print.equals("wireless")){
                            printReciept2();
                        }
                        else if (type_print.equals("bluetooth")){
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }

                    }else if (Response.equals("Error") && Message.equals("Invalied SecretKey ")){
                        preferences  = getSharedPreferences("userinfo",MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent = new Intent(Financial_transaction.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        Toast.makeText(Financial_transaction.this, Message,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.pleaseTryagain),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                done_dialog.setClickable(true);
                progress.HideProgressDialog();
                if (t instanceof SocketTimeoutException){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (t instanceof ServerError){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Each call builds a new Dialog and points the seven dialog view fields at it. The earlier
     * dialog object is replaced without being dismissed.
     */
    private void dialog_check(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);
        done_dialog = dialog.findViewById(R.id.yes_fin);
        cancle_diaolg = dialog.findViewById(R.id.no_fin);
        diaolg_amont=dialog.findViewById(R.id.fin_amount);
        dialog_customerName=dialog.findViewById(R.id.customerName);
        dialog_comm=dialog.findViewById(R.id.fin_commision);
        dialog_service=dialog.findViewById(R.id.fin_service);
        dialog_total=dialog.findViewById(R.id.total_fin);
    }

    /**
     * Posts the user id, the form amount and the service id, with the token in the URL path. A
     * reply carrying "status" either logs out or just hides the progress. A reply without "status"
     * is read as cost data in the catch block, which builds the confirmation dialog and picks
     * payBill or pay on confirm.
     */
    public void serviceCost(final String servid) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid",userID);
            jsonObject.put("Amount",amount);
            jsonObject.put("ServiceID",servid);
            RequestQueue queue = getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/getserviceCost/"+token, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String status = response.getString("status");
                        // Only this exact status text logs out. Any other status hides the
                        // progress without a dialog or message.
                        if (status.equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(Financial_transaction.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else {
                            progress.HideProgressDialog();
                        }
                    } catch (JSONException e) {
                            // a response without "status" carries the cost details
                            try {
                                // The cost is read from "Cost" and the commission from "returns".
                                // For example a Cost of 3.5 and an amount of "200" give a
                                // totalAmount of 203.5, shown as "203.5".
                                serviceCost = response.getDouble("Cost");
                                comission = response.getDouble("returns");
                                double FinalAmount = Double.parseDouble(amount);
                                totalAmount = (serviceCost + FinalAmount);
                                dialog_check();
                                // On this route list is usually null, so the dialog takes
                                // CustomerName from the reply. A missing key throws into the inner
                                // catch, which hides the progress.
                                if (list == null || list.isEmpty()){
                                    dialog_customerName.setText(response.getString("CustomerName"));
                                }
                                else {
                                    viewDetailsLayout(list);
                                }
                                dialog_comm.setText(comission + "");
                                dialog_service.setText(serviceCost + "");
                                dialog_total.setText(totalAmount + "");
                                diaolg_amont.setText(FinalAmount+"");
                                progress.HideProgressDialog();
                                dialog.show();
                                done_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        progress.ShowProgressDialog(false);
                                        // The label's text is compared with == against the
                                        // idNumber string. A true result sends payBill, which
                                        // reads modelEnquiry; otherwise pay posts the computed
                                        // totals.
                                        if (labelName.getText() == getResources().getString(R.string.idNumber)){
                                            payBill();
                                        }
                                        else {
                                            pay(servid);
                                        }
                                    }
                                });
                                cancle_diaolg.setOnClickListener((new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                }));
                                Log.e("** service id", servid);
                                Log.e("** service cost", serviceCost + "");
                                Log.e("** commision ", comission + "");
                                Log.e("** total amount", totalAmount + "");
                            } catch (JSONException e1) {
                                Log.e("** err json", e1.toString());
                                progress.HideProgressDialog();
                            }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.HideProgressDialog();
                    if (error.getClass().equals(TimeoutError.class)){
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();}
                    else {
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();}
                }
            });
            // Caching is off and there is a 10 second timeout with no retry.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    /**
     * Posts the computed totals: Amount is totalAmount and ActualAmount is the entered amount, so
     * an entry of "200" with a cost of 3.5 sends 203.5 and "200". "Done" clears the form and
     * prints; errors either log out or show a message.
     */
    private void pay(final String serviceId){
        RequestQueue queue  = getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId",userID);
            jsonObject.put("Mobile",phoneNum);
            jsonObject.put("Amount",totalAmount);
            jsonObject.put("Commission",comission);
            jsonObject.put("ServiceId",serviceId);
            jsonObject.put("ActualAmount",amount);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** errorJsonObject",e.getMessage());
            progress.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/FinancialTransactions/Add", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    // Message is read before Response is checked, so a reply without "Message"
                    // lands in the JSONException handler even when Response is "Done".
                    String Message = response.getString("Message");
                    if (Response.equals("Done")){
                        progress.HideProgressDialog();
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");
                        num.setText("");
                        v_amount.setText("");
                        if (type_print.equals("wireless")){
                            printReciept2();
                        }
                        else if (type_print.equals("bluetooth")){
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }
                    }
                    else if (Response.equals("Error")){
                        // Here the secret-key text has no trailing space, unlike the other
                        // handlers, and "Agent Not Found" also logs out.
                        if (Message.equals("Agent Not Found") || Message.equals("Invalied SecretKey")){
                            progress.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(Financial_transaction.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else {
                            // This server code is replaced by the local not-enough-credit string;
                            // other messages are shown as received.
                            if (Message.equals("NotEnoughtCreditMsg")){
                                progress.HideProgressDialog();
                                Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notenough_credit),Toast.LENGTH_LONG).show();
                            }else {
                                progress.HideProgressDialog();
                                Toast.makeText(Financial_transaction.this, Message,Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    else{
                        progress.HideProgressDialog();
                        Toast.makeText(Financial_transaction.this, Response,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** error response",e.getMessage());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)){Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();}
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();}
            }
        });
        request.setShouldCache(false);
        // There is a 20 second timeout, and the max-retry count of -1 again means one attempt
        // only.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,-1,0.0F));
        queue.add(request);
    }

    /**
     * The queue is created on first use from the application context, so the static field does not
     * hold this activity. Later calls from any instance return the same queue.
     */
    private RequestQueue getRequestQueue(){
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * Sets the process default locale and updates this activity's resources to the saved language
     * code. It has to run before setContentView so inflated strings use that language.
     */
    private void loadLanguage(){
        String langCode = getLangCode();
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /**
     * The language code comes from the "lang" preferences; "ar" is used when nothing is saved.
     */
    private String getLangCode(){
        return getSharedPreferences("lang",MODE_PRIVATE).getString("key_lang","ar");
    }

    /**
     * Locale.US fixes the output format whatever default locale loadLanguage has set; for example
     * "2024-03-05" for 5 March.
     */
    public String GetCurrentDate(){
        Date java_date = new Date();
        SimpleDateFormat mysql_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return mysql_date.format(java_date.getTime());
    }

    /**
     * 24-hour format, so a quarter past two in the afternoon prints as "14:15".
     */
    public String GetCurrentTime(){
        Date java_date = new Date();
        SimpleDateFormat mysql_time = new SimpleDateFormat("HH:mm", Locale.US);
        return mysql_time.format(java_date.getTime());
    }

    /**
     * Only paper status 1 with good voltage prints a receipt. Status 0 or 2, or any exception,
     * shows the PaidDone dialog instead, and so does a low battery, which prints nothing.
     * Any other status prints nothing but still moves on to Result. The returned text is
     * informational only.
     */
    public String printReciept2() {
        try {
            // The Printer's paper status picks the branch. Only 1 builds a receipt, and 0 and 2
            // return early after showing PaidDone.
            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    PaidDone();
                    return "No paper";
                case 1:
                    if(!p.voltageCheck())
                    {
                        PaidDone();
                        return "Low baterry";
                    }
                    String Date  = GetCurrentDate();
                    String Time = GetCurrentTime();
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("             " + title.getText().toString(), true);
                    // For each item the name is printed centred, as is when AppUtils judges it
                    // Arabic and byte-reversed otherwise, followed by a "name : value" line.
                    if (list != null && !list.isEmpty()){
                        for (int i=0 ;i<list.size() ; i++){
                            String name = list.get(i).getName();
                            if (AppUtils.isProbablyArabic(name)){
                                p.printTextCenter(name,false);
                            }
                            else {
                                p.printTextCenter(reverse(name),true);
                            }
                            p.printText(name + " : " + list.get(i).getValue() ,true);
                        }
                    }
                    // The fixed lines print phoneNum, amount, serviceCost and totalAmount as they
                    // stand after the latest enquiry or cost reply.
                    p.printText("رقم التليفون            " + phoneNum, true);
                    p.printText("قيمة المبلغ : "+amount,true);
                    p.printText("تكلفة الخدمة : " + serviceCost ,true);
                    p.printText("اجمالي التكلفة :" + totalAmount ,true);
                    // org.json's getString returns the text "null" for a JSON null, so an invoice
                    // id returned that way is left off the receipt.
                    if (!operationID.equals("null")) {
                        p.printText(" رقم العملية : " + operationID,true);
                    }
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                        " + Time,true);
                    p.printText("التاريخ                  " + Date,true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    // Three blank lines feed the paper past the footer.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                case 2:
                    PaidDone();
                    return "Printing error";

            }
        } catch (Exception e) {
            PaidDone();
        }
        // Reached after a printed receipt, after an unlisted status, or after an exception, in
        // which case the PaidDone dialog has been shown first. The Result screen opens with "keyR"
        // set to "12".
        Intent intent = new Intent(Financial_transaction.this, com.drarevel.mongezpay.activities.Result.class);
        intent.putExtra("keyR","12");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Converts a drawable into printer bytes with Utils.decodeBitmap and sends them with the
     * bitmap's width and height. A resource that fails to decode, or any exception, is only
     * logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bp = BitmapFactory.decodeResource(getResources(), img);
            if (bp != null) {
                byte[] bt = Utils.decodeBitmap(bp);
                int height = bp.getHeight();
                int width = bp.getWidth();
                p.printImage(bt, width, height);
            }
            else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reverses the default-charset bytes of the text. For single-byte characters this reverses the
     * character order, so "abc" becomes "cba".
     */
    public String reverse(String text) {
        byte[] bytes = text.getBytes();
        byte[] bytesret = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            bytesret[i] = bytes[bytes.length - i - 1];
        }
        String revStr = new String(bytesret);
        return revStr;
    }

    /**
     * Shows a paid notice titled with the section name and the current title. Its exit button
     * opens the category screen with NEW_TASK and CLEAR_TOP.
     */
    private void PaidDone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Financial_transaction.this)
                .setTitle(getResources().getString(R.string.Financial_transactions) + " " + title.getText())
                .setMessage(getResources().getString(R.string.paiddone))
                .setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIn = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                        myIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIn);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The canvas is 900 pixels high, plus 50 for each list item beyond five. Rows start at y=220
     * and step 50 per list item, then mostly 40. With three items the website lands at y=760, and
     * each further item adds 50, which the added height covers.
     */
    public void generateImage() {
        // The background drawable sets the canvas width. Only the height is computed from the list
        // size.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int height = 900;
        if (list != null && list.size() > 5) {
            height += (list.size() - 5) * 50;
        }
        // ARGB_4444 halves the memory of ARGB_8888; the bitmap is converted to grey before
        // printing.
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap2);

        // TextUtils draws the background and every text row onto bitmap2 through this canvas.
        TextUtils tu = new TextUtils(canvas,this);

        tu.initCanvas(bitmap2);
        tu.drawImage(bitmap2.getWidth());

        String Date  = GetCurrentDate();
        String Time = GetCurrentTime();
        String title_text = title.getText().toString();
        int startPoint = 220;
        int space = 50;
        tu.setTextSize(30);
        // The title is drawn centred at y=170, above the first list row at y=220.
        tu.drawTextCenter(title_text,170);

        if (list != null && !list.isEmpty()){
            for (int i = 0; i< list.size(); i++){
                String name = list.get(i).getName();
                // When the printer type is "wireless", each item name is also sent to the built-in
                // Printer, reversed for non-Arabic names, as in printReciept2. The canvas row is
                // drawn either way.
                if (type_print.equals("wireless") && AppUtils.isProbablyArabic(name)){
                    p.printTextCenter(name,false);
                }
                else if (type_print.equals("wireless")) {
                    p.printTextCenter(reverse(name),true);
                }
                tu.setTextSize(25);
                tu.drawTextRight(name + " : " + list.get(i).getValue() , startPoint);
                startPoint += space;
            }
        }
        tu.setTextSize(25);
        tu.drawTextRight("رقم التليفون : "+phoneNum,startPoint);
        startPoint += space;
        tu.drawTextRight("قيمة المبلغ : "+amount,startPoint);
        startPoint += space;
        tu.drawTextRight("اجمالي التكلفة : " + totalAmount ,startPoint);
        startPoint += space;
        tu.drawTextCenter("-----------------------------------------",startPoint);
        // After the separator the step drops from 50 to 40 pixels for the remaining footer rows.
        startPoint += (space-10);
        tu.drawTextRight("الوقت : " + Time,startPoint);
        startPoint += (space-10);
        tu.drawTextRight("التاريخ : " + Date,startPoint);
        startPoint += (space-10);
        tu.drawTextCenter("-----------------------------------------",startPoint);
        startPoint += (space -10);
        tu.drawTextCenter("خدمة العملاء",startPoint);
        startPoint += (space-10);
        tu.drawTextCenter(Info.Phone,startPoint);
        // startPoint is advanced inside the call, so the website is drawn 40 pixels below the
        // phone number.
        tu.drawTextCenter(Info.Website,startPoint += (space-10));

        // The grey copy is kept in b2 for the background task.
        b2 = printerUtils.convertGreyImg(bitmap2);

        // Printing runs on a background thread so the Bluetooth transfer does not block the UI.
        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * checkIsPrint is set on the first run and cleared for each successful payment. Only one
     * picture is printed per payment, and later printImage callbacks draw but do not print.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        public BitmapWorkerTask() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                // Runs on the AsyncTask worker thread; the flag is set before the transfer starts,
                // so a second task started during it skips printing.
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
