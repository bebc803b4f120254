/*
 * Shows the result screen after a booking payment succeeds: a notice dialog that cannot be
 * dismissed by touch or back key, plus three ways out. The title-bar back button and the system
 * back key both go to MainActivity, while the two option rows reopen BookBeeboxActivity with an
 * "index" value of 0 or 1 and close this screen.
 */
package com.evdevel.beeboxcourier.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.AlertDialog2;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

public class BookBeeboxOrderPaySuccessActivity extends BasicActivity implements View.OnClickListener {

    private final int RULE_RESULT = 3001;

    @ViewInject(id = R.id.bookAgainLy)
    private LinearLayout bookAgainLy;
    @ViewInject(id = R.id.queryMyOrderLy)
    private LinearLayout queryMyOrderLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success_layout);
        initTitleBar("支付结果", false);
        initActivity();
        // Non-dismissable payment success notice
        AlertDialog2 alertDialog = new AlertDialog2(context, context.getString(R.string.pay_successed_alert));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // Both callbacks are empty, so closing the dialog only hides it and changes nothing else
        // on the screen.
        alertDialog.setCallBack(new AlertDialog2.CallBack2() {
            @Override
            public void cancel() {

            }

            @Override
            public void callBack() {

            }
        });
        alertDialog.show();
    }

    private void initActivity() {
        backBtn.setOnClickListener(this);
        bookAgainLy.setOnClickListener(this);
        queryMyOrderLy.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        toMain();
    }

    private void toMain() {
        finish();
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes every activity above an existing MainActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.titlebar_backBtn:
                toMain();
                break;
            case R.id.bookAgainLy://再寄一件寄件
                Bundle bookAgainBundle = new Bundle();
                // "index" 0 is sent for booking again and 1 for viewing bookings, so
                // BookBeeboxActivity can tell the two requests apart.
                bookAgainBundle.putInt("index", 0);
                startActivity(bookAgainBundle, BookBeeboxActivity.class);
                finish();
                break;
            case R.id.queryMyOrderLy://查询我的预约
                Bundle queryOrderBundle = new Bundle();
                queryOrderBundle.putInt("index", 1);
                startActivity(queryOrderBundle, BookBeeboxActivity.class);
                finish();
                break;
        }
    }
}
