/*
 * Collects the courier's name, ID card number, work id and company during registration and adds
 * them to the LoginDto passed in from the previous step. On start the company list is loaded from
 * COMPANY_LIST into the spinner's adapter. The register button validates the fields; if all pass,
 * it opens CourierRegistorAuthenticationActivity with the filled LoginDto and FirstProfile set to
 * true.
 */
package com.evdevel.beeboxcourier.activity.user;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.user.adapter.CompanyAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.DialogLoading;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.CompanyDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.LoginDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.IDCardCheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要功能: 快递员注册时填写姓名、身份证、公司和工号
 */
public class CourierRegistorInfoActivity extends BasicActivity implements View.OnClickListener {
    @ViewInject(id = R.id.user_name)
    private EditText userName;
    @ViewInject(id = R.id.idCard)
    private EditText idCard;
    @ViewInject(id = R.id.company)
    private Spinner company;
    @ViewInject(id = R.id.errorTips)
    private TextView errorTips;
    @ViewInject(id = R.id.workId)
    private EditText workId;
    @ViewInject(id = R.id.registor)
    private Button registor;
    /**
     * Backing list for the company spinner; companyList clears and refills it in place, then calls
     * notifyDataSetChanged.
     */
    private List<CompanyDto> data;
    private CompanyAdapter adapter;
    public String TAG = "CourierRegistorInfoActivity_TAG";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_registor_info_layout);
        // The loading dialog is created before initActivity because companyList shows it straight
        // away.
        loading = new DialogLoading(context);
        initTitleBar("");
        initActivity();

    }

    private void initActivity() {
        data = new ArrayList<CompanyDto>();
        adapter = new CompanyAdapter(context, data);
        registor.setOnClickListener(this);
        company.setAdapter(adapter);
        companyList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registor:
                updateProfile();
                break;
        }

    }

    /**
     * Empty checks run on trimmed text in the order name, ID card and work id, then a company must
     * be selected; the ID card format check runs last.
     */
    private void updateProfile() {
        if (CheckUtil.isNull(userName.getText().toString().trim())) {
            errorTips.setText("姓名不能为空");
        } else if (CheckUtil.isNull(idCard.getText().toString().trim())) {
            errorTips.setText("身份证不能为空");
        } else if (CheckUtil.isNull(workId.getText().toString().trim())) {
            errorTips.setText("工号不能为空");
        } else if (company.getSelectedItem() == null) {
            errorTips.setText("请选择所在公司");
        } else {
            // msg starts as -1, so if IDCardValidate throws ParseException that non-empty text is
            // shown and the step stops; only a result that CheckUtil.isNull accepts lets it
            // continue.
            String msg = "-1";
            try {
                msg = IDCardCheckUtil.IDCardValidate(idCard.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!CheckUtil.isNull(msg)) {
                errorTips.setText(msg);
            } else {
                // The LoginDto must arrive in the intent extras; without it a toast is shown and
                // the screen closes so the earlier step is filled in again.
                Bundle bundle = getIntent().getExtras();

                if (bundle != null) {
                    LoginDto loginDto = (LoginDto) bundle.getSerializable("LoginDto");
                    if (loginDto != null) {

                        loginDto.userName = userName.getText().toString().trim();
                        loginDto.idCard = idCard.getText().toString().trim();
                        // The selected CompanyDto object itself is stored, not its position in the
                        // spinner.
                        loginDto.company = (CompanyDto) company.getSelectedItem();
                        loginDto.workId = workId.getText().toString().trim();
                        Bundle extras = new Bundle();
                        extras.putSerializable("LoginDto", loginDto);
                        extras.putBoolean("FirstProfile", true);
                        startActivity(extras, CourierRegistorAuthenticationActivity.class);
                    } else {
                        showToast("请重新填写资料");
                        finishSimple();
                    }
                } else {
                    showToast("请重新填写资料");
                    finishSimple();
                }
            }
        }
    }

    /**
     * 获取公司列表
     */
    private void companyList() {
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        addSecRequest(params, ContantsUtil.COMPANY_LIST,
                new Response.Listener<JsonResult>() {
                    @Override
                    public void onResponse(JsonResult jsonResult) {
                        // The dialog is dismissed on every response; on failure the list keeps its
                        // old contents, which are empty on first load.
                        loading.dismiss();
                        CommentResult result = jsonResult.get(CommentResult.class);
                        List<CompanyDto> temp;
                        if (result.checkStatusOk()) {
                            // A TypeToken is needed because a generic list type cannot be passed
                            // as a plain class.
                            temp = result.get(new TypeToken<ArrayList<CompanyDto>>() {
                            });
                            data.clear();
                            data.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

    }

}
