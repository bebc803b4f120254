/*
 * Modal dialog that sends the user back to MainActivity with an int under "page" in the extras and
 * then finishes the host screen. Each handled button dismisses the dialog, builds a Bundle and
 * passes it to startActivity. startActivity adds FLAG_ACTIVITY_CLEAR_TOP, launches the target and
 * applies a slide-left transition. Touching outside the dialog does not close it.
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

public class CourierPageSelectDialog extends Dialog implements View.OnClickListener{
    /**
     * Kept so it can be cast to BasicActivity for the transition override and finishSimple, so a
     * Context of any other type throws ClassCastException on click.
     */
    private Context context;
    private Button checkProfilePage, homePage, userPage;

    public CourierPageSelectDialog(Context context) {
        // setContentView must run before initDialog, because findViewById only searches the
        // inflated layout.
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_courier_page_select);
        initDialog();
    }

    private void initDialog(){
        checkProfilePage = (Button) findViewById(R.id.checkProfilePage);
        homePage = (Button) findViewById(R.id.homePage);
        userPage = (Button) findViewById(R.id.userPage);

        checkProfilePage.setOnClickListener(this);
        homePage.setOnClickListener(this);
        userPage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall to the default branch, and nothing happens for them.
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
        // Only dismisses when visible, and does so before the host activity is finished below.
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        // Sends page value 1; backToUserPage sends 3, and that number is the only difference
        // between the two paths.
        bundle.putInt("page", 1);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    private void backToUserPage(){
        if(isShowing()) dismiss();

        Bundle bundle = new Bundle();
        bundle.putInt("page", 3);

        startActivity(bundle, MainActivity.class);
        ((BasicActivity) context).finishSimple();
    }

    public void startActivity(Bundle bundle, Class<?> pClass) {
        Intent intent = new Intent(context, pClass);
        // If MainActivity is already in the task, the activities above it are removed and the
        // existing one comes to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) intent.putExtras(bundle);
        context.startActivity(intent);
        ((BasicActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
