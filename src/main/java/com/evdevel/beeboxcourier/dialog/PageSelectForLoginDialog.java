/*
 * Login-flow dialog whose two buttons reopen MainActivity with "page" set to 1 or 3, then finish
 * the host BasicActivity. Each path logs a message at error level, dismisses, builds the Bundle
 * and calls startActivity. startActivity logs the page value, attaches the extras with CLEAR_TOP,
 * starts MainActivity and plays a slide-left transition. Outside touches do not close the dialog.
 */
package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;

public class PageSelectForLoginDialog extends Dialog implements View.OnClickListener{
    /**
     * Cast to BasicActivity on each click, so it must be one.
     */
    private Context context;
    private Button homePage, userPage;

    public PageSelectForLoginDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_page_select_for_login);
        initDialog();
    }

    private void initDialog(){
        // Looked up after setContentView, so the ids must exist in dialog_page_select_for_login.
        homePage = (Button) findViewById(R.id.homePage);
        userPage = (Button) findViewById(R.id.userPage);

        homePage.setOnClickListener(this);
        userPage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two button ids are handled, and any other id does nothing.
        switch (view.getId()){
            case R.id.homePage:
                backToHomePage();
                break;
            case R.id.userPage:
                backToUserPage();
                break;
            default:break;
        }
    }

    private void backToHomePage(){
        Log.e("111", "去首页");
        // Dismissing before finishSimple removes the dialog window before its host activity goes
        // away.
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        // The page value 1 is the only thing that differs from backToUserPage, which sends 3.
        bundle.putInt("page", 1);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    private void backToUserPage(){
        Log.e("111", "去个人中心");
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        bundle.putInt("page", 3);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    public void startActivity(Bundle bundle, Class<?> pClass) {
        Intent intent = new Intent(context, pClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            // Reads back the value just stored; concatenating with an empty string turns the int
            // into text, for example 3 becomes "3".
            Log.e("111", bundle.getInt("page") + "");
            intent.putExtras(bundle);
        }

        // The transition override is applied right after startActivity, as the activity switch
        // begins.
        context.startActivity(intent);
        ((BasicActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
