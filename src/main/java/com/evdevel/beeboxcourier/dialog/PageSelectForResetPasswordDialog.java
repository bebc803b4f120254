/*
 * Dialog shown in the password-reset flow that returns to MainActivity with "page" set to 1 or 3
 * and finishes the host BasicActivity. Its buttons use the ids homePage1 and userPage1. A click
 * dismisses the dialog, builds the Bundle and hands it to startActivity, which sets CLEAR_TOP and
 * a slide-left transition.
 */
package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;

public class PageSelectForResetPasswordDialog extends Dialog implements View.OnClickListener{
    /**
     * Needed as a BasicActivity for finishSimple and overridePendingTransition, so any other
     * Context fails with ClassCastException.
     */
    private Context context;
    private Button homePage, userPage;

    public PageSelectForResetPasswordDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_page_select_for_reset_password);
        initDialog();
    }

    private void initDialog(){
        // The lookup uses homePage1 and userPage1, so the layout must define these ids, and
        // onClick matches on the same ids.
        homePage = (Button) findViewById(R.id.homePage1);
        userPage = (Button) findViewById(R.id.userPage1);

        homePage.setOnClickListener(this);
        userPage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Any id other than these two falls through with no effect.
            case R.id.homePage1:
                backToHomePage();
                break;
            case R.id.userPage1:
                backToUserPage();
                break;
            default:break;
        }
    }

    private void backToHomePage(){
        // The dialog closes only if it is showing, and before the host is finished.
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        bundle.putInt("page", 1);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    private void backToUserPage(){
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        // Page 3 here; backToHomePage sends 1.
        bundle.putInt("page", 3);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    public void startActivity(Bundle bundle, Class<?> pClass) {
        Intent intent = new Intent(context, pClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With a null bundle, MainActivity starts without extras.
        if (bundle != null) intent.putExtras(bundle);
        context.startActivity(intent);
        ((BasicActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
