/*
 * Bottom-anchored payment dialog that shows payFee divided by 100, with two decimals, on its pay
 * button. A tap on the button reports through CallBack, then the dialog dismisses. The window is
 * stretched to full width with the decor padding removed. The checkbox switches the button between
 * the yellow clickable state and the gray non-clickable state. setBack must be called before the
 * button is tapped, because onClick calls the callback without a null check.
 */
package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdevel.beeboxcourier.R;

import java.text.DecimalFormat;

// 微信支付
public class PayDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CallBack callBack;
    private Context context;
    private Button payBtn;
    private int payFee;
    private CheckBox wxCheckBox;

    /**
     * context and payFee are set before initDialog, which reads both to build the label;
     * initDialogStyle only touches the window, so it can run first.
     */
    public PayDialog(Context context, int payFee) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_pay_layout);
        initDialogStyle();
        this.context = context;
        this.payFee = payFee;
        initDialog();
    }

    private void initDialogStyle() {
        Window win = this.getWindow();
        // Removing the decor view padding keeps the MATCH_PARENT width below from being inset.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.photo_dialog_style);
    }

    private void initDialog() {
        payBtn = (Button) this.findViewById(R.id.payBtn);

        // For example, a payFee of 1234 gives "12.34", which is inserted into the pay_value format
        // string.
        payBtn.setText(String.format(context.getResources().getString(R.string.pay_value), getFloat2String(payFee, 100)));

        payBtn.setOnClickListener(this);
        wxCheckBox = (CheckBox) this.findViewById(R.id.wxCheckBox);
        wxCheckBox.setOnCheckedChangeListener(this);
    }

    public void setBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payBtn:
                // The callback receives the button id, so one handler can tell which view fired.
                callBack.callBack(R.id.payBtn);
                this.dismiss();
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking makes the button yellow and clickable, and unchecking makes it gray and stops
        // its clicks.
        if (isChecked) {
            payBtn.setBackgroundResource(R.drawable.background_textview_yellow);
            payBtn.setClickable(true);
        } else {
            payBtn.setBackgroundResource(R.drawable.background_textview_gray);
            payBtn.setClickable(false);
        }
    }

    public interface CallBack {
        public void callBack(int viewID);
    }

    /**
     * 两数相除，并保留两位小数
     */
    private String getFloat2String(int dividend, int divisor) {
        // Casting to float before dividing keeps the fraction, so 5 / 100 gives 0.05 instead of 0.
        // The "0.00" pattern always prints a leading digit and exactly two decimals.
        float s = (float) dividend / divisor;
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        return df.format(s);
    }
}
