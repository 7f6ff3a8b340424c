package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitesCategory;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitiesEnquiry;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitiesPay;
import com.drarevel.mongezpay.activities.Insurances.CategoryInsurances;
import com.drarevel.mongezpay.activities.Insurances.InquiryInsurances;
import com.drarevel.mongezpay.activities.Insurances.PayInsurances;
import com.drarevel.mongezpay.activities.Insurances.PayMasrDocumentsInsurance;
import com.drarevel.mongezpay.activities.OnlinePayment.CategoryListOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.CategoryOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.EnquiryListOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.EnquiryOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.PaymentListOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.PaymentOnlinePayment;
import com.drarevel.mongezpay.activities.Performa.PerformaInquiry;
import com.drarevel.mongezpay.activities.Performa.PerformaPay;
import com.drarevel.mongezpay.activities.ScholasticExpenses.CategoryScholasticExpenses;
import com.drarevel.mongezpay.activities.ScholasticExpenses.InquiryExpenses;
import com.drarevel.mongezpay.activities.ScholasticExpenses.PayExpenses;
import com.drarevel.mongezpay.activities.ScholasticExpenses.UniversityExpensesCategory;
import com.drarevel.mongezpay.activities.ScholasticExpenses.UniversityExpensesInquiry;
import com.drarevel.mongezpay.activities.ScholasticExpenses.UniversityExpensesPay;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.State;

/** Utilities, insurance, school and university fees, online payments and proforma invoices. */
public class UtilitiesFeesTest extends AppTest {

    /** Logs in, opens the services menu and taps the category's tile. */
    private <T extends Activity> T category(int tile, Class<T> screen) {
        MainHome main = login();
        click(main, R.id.services);
        Home home = next(Home.class);
        clickRow(home.findViewById(R.id.recycle_home), string(tile));
        return next(screen);
    }

    /** Taps the row once the screen's list has come from the backend. */
    private static void pick(Activity screen, int list, String row) {
        RecyclerView view = screen.findViewById(list);
        waitFor("the list", () -> view.getAdapter() != null);
        clickRow(view, row);
    }

    /** Types the number into the enquiry screen, asks, and returns the pay screen it opens. */
    private <T extends Activity> T enquire(Activity enquiry, int field, String number, int button, Class<T> pay) {
        type(enquiry, field, number);
        click(enquiry, button);
        return next(pay);
    }

    /** Pays, reaches Result and checks the built-in receipt, the recorded payment and the deduction. */
    private void paid(Activity pay, int button, String service, double amount, double cost, String... receipt) {
        click(pay, button);
        next(Result.class);
        for (String line : receipt) {
            assertTrue(line + " in " + printedText(), printedText().contains(line));
        }
        recorded(service, amount, cost);
    }

    private static void recorded(String service, double amount, double cost) {
        List<State.Tx> txs = State.transactions(1);
        assertEquals(1, txs.size());
        assertEquals(service, txs.get(0).serviceId);
        assertEquals(amount + cost, txs.get(0).total, 0.001);
        assertEquals(5000 - amount - cost, State.agent("1").credit, 0.001);
    }

    @Test
    public void electricityBill() {
        useBuiltInPrinter();
        click(category(R.string.generalFacilites, GeneralFacilitesCategory.class), R.id.electricityBills);
        GeneralFacilitiesCompanies companies = next(GeneralFacilitiesCompanies.class);
        pick(companies, R.id.recycleElect, "North Cairo Electricity");
        GeneralFacilitiesPay pay = enquire(next(GeneralFacilitiesEnquiry.class), R.id.num_elect, "12345678",
                R.id.enquiry_elect, GeneralFacilitiesPay.class);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("233.0"));
        paid(pay, R.id.pay_elect, "25", 230, 3, "12345678", "230.0", "233.0");
    }

    @Test
    public void allianzInsuranceOnTheBluetoothPrinter() {
        useBluetoothPrinter();
        click(category(R.string.Insurances, CategoryInsurances.class), R.id.InsurancesAllianz);
        PayInsurances pay = enquire(next(InquiryInsurances.class), R.id.insuranceNumber, "100200300",
                R.id.show_details_inqInsurances, PayInsurances.class);
        click(pay, R.id.payInsurance);
        waitFor("the print or share choice", () -> ShadowDialog.getLatestDialog().findViewById(R.id.print) != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.print);
        pickBluetoothPrinter();
        recorded("220", 450, 5);
    }

    @Test
    public void misrLifeDocumentsArePaidAsService420() {
        useBuiltInPrinter();
        click(category(R.string.Insurances, CategoryInsurances.class), R.id.masrAlhaya);
        PayMasrDocumentsInsurance pay = enquire(next(InquiryInsurances.class), R.id.insuranceNumber, "300400500",
                R.id.show_details_inqInsurances, PayMasrDocumentsInsurance.class);
        // the document's bills are listed and printed with their dues
        paid(pay, R.id.payInsurance, "420", 180, 4, "300400500", "90.0", "184.0");
    }

    @Test
    public void schoolFees() {
        useBuiltInPrinter();
        click(category(R.string.ScholasticExpenses, CategoryScholasticExpenses.class), R.id.TheMinistryofEducation);
        PayExpenses pay = enquire(next(InquiryExpenses.class), R.id.nationalID, "29901011234567",
                R.id.show_details_inqExpenses, PayExpenses.class);
        paid(pay, R.id.payExpenses, "217", 320, 6, "29901011234567", "Youssef Samir", "326.0");
    }

    @Test
    public void universityFees() {
        useBuiltInPrinter();
        click(category(R.string.ScholasticExpenses, CategoryScholasticExpenses.class), R.id.universityExpenses);
        pick(next(UniversityExpensesCategory.class), R.id.recycleUniversity, "Cairo University");
        UniversityExpensesPay pay = enquire(next(UniversityExpensesInquiry.class), R.id.nationalID, "29801011234568",
                R.id.enquiry, UniversityExpensesPay.class);
        paid(pay, R.id.payExpenses, "293", 1500, 10, "29801011234568", "Commerce", "1510.0");
    }

    @Test
    public void onlinePayment() {
        useBuiltInPrinter();
        click(category(R.string.onlinePayment, CategoryOnlinePayment.class), R.id.vezeta);
        PaymentOnlinePayment pay = enquire(next(EnquiryOnlinePayment.class), R.id.txtNum, "01011112222",
                R.id.show_res, PaymentOnlinePayment.class);
        paid(pay, R.id.pay_online, "237", 150, 3.5, "01011112222", "153.5");
    }

    @Test
    public void onlinePaymentFromAList() {
        useBuiltInPrinter();
        click(category(R.string.onlinePayment, CategoryOnlinePayment.class), R.id.pubg_card);
        pick(next(CategoryListOnlinePayment.class), R.id.recycleServices, "PUBG 60 UC");
        PaymentListOnlinePayment pay = enquire(next(EnquiryListOnlinePayment.class), R.id.txtNum, "01011112222",
                R.id.show_res, PaymentListOnlinePayment.class);
        paid(pay, R.id.pay_online, "491", 50, 1, "7Q2M88KD31", "SN4911001", "51.0");
    }

    @Test
    public void proforma() {
        useBuiltInPrinter();
        PerformaInquiry enquiry = category(R.string.performa, PerformaInquiry.class);
        type(enquiry, R.id.gov_performa, "02");
        PerformaPay pay = enquire(enquiry, R.id.tele_performa, "0223456789", R.id.enq_performa, PerformaPay.class);
        paid(pay, R.id.pay_perform, "60", 300, 5, "0223456789", "305.0");
    }
}
