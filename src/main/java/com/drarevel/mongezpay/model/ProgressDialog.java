package com.drarevel.mongezpay.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;

/**
 * The wait spinner every screen shows while a request is running. It also holds the two helpers
 * that split a stored privilege entry such as "12true" into its id and its flag.
 */
public class ProgressDialog {
    private Context context;
    private Dialog  dialog;

    public ProgressDialog(Context context) {
        this.context = context;
    }

    /**
     * The dialog is built on first use, not in the constructor: fragments and the privilege
     * screens create this object before (or without) ever showing it.
     */
    public void ShowProgressDialog(boolean cancelable) {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            // only the spinner should show, not an empty dialog frame around it
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    // Screens call this on every response path, often more than once, so it must be harmless
    // when nothing is showing.
    public void HideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Brings the bill details that were just made visible into view.
    public void sendScroll(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Shown by the pay screens when the receipt could not be printed (no paper, printer error).
     * The payment itself went through, so the "paid" line stays visible; exit goes back to the
     * services menu.
     */
    public void Diaolg_erro(final Activity activity) {
        final Dialog myDialog = new Dialog(activity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button btn_exit = myDialog.findViewById(R.id.exit_err_print);
        myDialog.show();

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                Intent intent = new Intent(activity, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Privilege entries are the service id followed by its switch state, with no separator
     * ("12true", "7false"). This returns the state part: "true" or "false".
     */
    public String getString(String privilege) {
        return privilege.replaceAll("[0-9]", "");
    }

    // The id part of the same entry, as text ("12" for "12true").
    public String getInt(String privilege) {
        return privilege.replaceAll("[^0-9]", "");
    }
}
