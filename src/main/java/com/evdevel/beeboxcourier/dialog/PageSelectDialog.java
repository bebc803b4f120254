/*
 * Modal dialog with two buttons that both reopen MainActivity with a "page" int extra, 1 or 3, and
 * then finish the calling BasicActivity. A click dismisses the dialog, builds the Bundle and
 * passes it to startActivity. startActivity sets CLEAR_TOP, starts the activity and overrides the
 * transition.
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

public class PageSelectDialog extends Dialog implements View.OnClickListener{
    /**
     * Must be a BasicActivity, since every click path casts it.
     */
    private Context context;
    private Button homePage, userPage;

    public PageSelectDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_page_select);
        initDialog();
    }

    private void initDialog(){
        // The layout must define both ids, or the setOnClickListener calls below throw
        // NullPointerException.
        homePage = (Button) findViewById(R.id.homePage);
        userPage = (Button) findViewById(R.id.userPage);

        homePage.setOnClickListener(this);
        userPage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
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
        // The dialog is closed before the host is finished, and only if it is still showing.
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        bundle.putInt("page", 1);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    private void backToUserPage(){
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        // Value 3, where backToHomePage puts 1 under the same key.
        bundle.putInt("page", 3);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    public void startActivity(Bundle bundle, Class<?> pClass) {
        Intent intent = new Intent(context, pClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null bundle starts the activity with no extras.
        if (bundle != null) intent.putExtras(bundle);
        context.startActivity(intent);
        ((BasicActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
