/*
 * Courier home screen with an auto-scrolling banner and six feature buttons. The banner starts
 * with three bundled images and is rebuilt from server entries when the slide request returns. A
 * button click first needs a phone in the shared ContantsUtil.userPhone. Without one, the target
 * activity class is saved and login opens. With one, checkStatus asks the server for the account's
 * verification status and roles, and the feature opens only if a matching role is present.
 * Auto-scroll is stopped in onPause and restarted in onResume.
 */
package com.evdevel.beeboxcourier.activity.index;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxActivity;
import com.evdevel.beeboxcourier.activity.extend.MapShowActivity;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.activity.index.integral.IntegralActivity;
import com.evdevel.beeboxcourier.activity.index.statistics.StatisticsActivity;
import com.evdevel.beeboxcourier.activity.index.waitting.WaittingMailActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.activity.user.gesture.FitGestureActivity;
import com.evdevel.beeboxcourier.activity.user.gesture.LoginGestureActivity;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.JsonUtil;
import com.evdevel.beeboxcourier.dto.PermissionDto;
import com.evdevel.beeboxcourier.dto.VaildStatusDto;
import com.evdevel.beeboxcourier.dto.index.IndexAdvInfo;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;
import com.evdevel.beeboxcourier.widget.autoviewpager.AutoScrollViewPager;
import com.evdevel.beeboxcourier.widget.autoviewpager.CirclePageIndicator;
import com.evdevel.beeboxcourier.widget.autoviewpager.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 快递员首页
 */
public class IndexCourierFragment extends BaseFragment implements View.OnClickListener, ImagePagerAdapter.ImageOnClickListener {
    /**
     * Request codes passed to checkStatus to name the feature a click asks for. Codes 101, 103,
     * 104, 105 and 106 each match the role id with the same number. Codes 102 and 107 both match
     * either role 102 or role 107.
     */
    public static final int ACTIVITY_WAITTING_MAIL_CODE = 101;
    public static final int ACTIVITY_RANT_BRRBOX_CODE = 102;
    public static final int ACTIVITY_QUICK_LOGIN_CODE = 103;
    public static final int ACTIVITY_SATISTICS_CODE = 104;
    public static final int ACTIVITY_INTEGRAL_CODE = 105;
    public static final int ACTIVITY_SURROUND_CODE = 106;
    public static final int ACTIVITY_QUERY_RENT_ORDER_CODE = 107;
    
    /**
     * Taken from the host activity in onCreate; used for the news title and for the not-verified
     * toast text.
     */
    private Resources res;
    
    /**
     * initView makes this fragment the click listener of this button and the five below it.
     */
    @ViewInject(id = R.id.index_waitting_mail_rbtn)
    private RadioButton index_waitting_mail_rbtn;

    @ViewInject(id = R.id.index_statistics_rbtn)
    private RadioButton index_statistics_rbtn;

    @ViewInject(id = R.id.index_integral_rbtn)
    private RadioButton index_integral_rbtn;

    @ViewInject(id = R.id.index_surround_rbtn)
    private RadioButton index_surround_rbtn;

    @ViewInject(id = R.id.index_rent_rbtn)
    private RadioButton index_rent_rbtn;

    @ViewInject(id = R.id.quick_login)
    private RadioButton quick_login;
    @ViewInject(id = R.id.autoviewpager)
    private AutoScrollViewPager viewPager;
    @ViewInject(id = R.id.indicator)
    private CirclePageIndicator indicator;

    /**
     * Source of the GESTURE_PWD JSON that startQuickLoginActivity reads.
     */
    private Preference preference;
    /**
     * start_logo is shown as the stub, for empty URIs, while loading and on failure, with memory
     * and disc caching enabled.
     */
    private DisplayImageOptions options;
    /**
     * Empty until a slide response arrives, which makes initAutoScroll use the bundled defaults.
     */
    private List<IndexAdvInfo> advInfo;
    
    /**
     * Returns a new fragment on every call; no instance is shared.
     */
    public static IndexCourierFragment getInstance() {
        return new IndexCourierFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = Preference.instance(context);
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.start_logo)
            .showImageForEmptyUri(R.drawable.start_logo)
            .showImageOnLoading(R.drawable.start_logo)
            .showImageOnFail(R.drawable.start_logo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
        advInfo = new ArrayList<>();
        res = getActivity().getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courier_index_layout, container, false);
        // fieldView must run before initView, because initView dereferences the injected fields.
        fieldView(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        index_waitting_mail_rbtn.setOnClickListener(this);
        index_statistics_rbtn.setOnClickListener(this);
        index_integral_rbtn.setOnClickListener(this);
        index_surround_rbtn.setOnClickListener(this);
        index_rent_rbtn.setOnClickListener(this);
        quick_login.setOnClickListener(this);

        initAutoScroll();
        // The banner built just above stays in place until a successful slide response rebuilds
        // it.
        getSlide("1");
    }

    /**
     * Builds a new adapter and item list on each call. It runs once from initView with the
     * defaults and again after each successful slide response.
     */
    private void initAutoScroll() {
        ArrayList<ImagePagerAdapter.ImagePagerItem> imagePagerList = new ArrayList<ImagePagerAdapter.ImagePagerItem>();
        ImagePagerAdapter imgAdapte = new ImagePagerAdapter(context, imagePagerList).setImgListener(this);
        if (advInfo.size() > 0) {
            for (IndexAdvInfo itemInfo : advInfo) {
                ImagePagerAdapter.ImagePagerItem item = new ImagePagerAdapter.ImagePagerItem();
                // Server entries are remote images. The URL is IMG_HOST joined to the cover path,
                // and the link is the entry's content.
                item.isLocal = false;
                item.imageUrl = ContantsUtil.IMG_HOST + itemInfo.cover;
                item.link = itemInfo.content;
                imagePagerList.add(item);
            }
        } else {
            // With no server entries, three local images are shown, each with a fixed news link.
            ImagePagerAdapter.ImagePagerItem item = new ImagePagerAdapter.ImagePagerItem();
            item.isLocal = true;
            item.imageUrl = "default_img_1.png";
            item.link = ContantsUtil.INDEX_NEWS_ONE;
            imagePagerList.add(item);
            
            ImagePagerAdapter.ImagePagerItem item1 = new ImagePagerAdapter.ImagePagerItem();
            item1.isLocal = true;
            item1.imageUrl = "default_img_2.png";
            item1.link = ContantsUtil.INDEX_NEWS_TWO;
            imagePagerList.add(item1);
            
            ImagePagerAdapter.ImagePagerItem item2 = new ImagePagerAdapter.ImagePagerItem();
            item2.isLocal = true;
            item2.imageUrl = "default_img_3.png";
            item2.link = ContantsUtil.INDEX_NEWS_THREE;
            imagePagerList.add(item2);
        }

        // The list is never empty here, since either advInfo had entries or three defaults were
        // added; this also keeps the modulo divisor below nonzero.
        if (imagePagerList.size() > 0) {
            viewPager.setAdapter(imgAdapte);
            // Pages advance every 4000 ms.
            viewPager.setInterval(4000);
            viewPager.startAutoScroll();
            // Starts at a large multiple of the list size. Integer.MAX_VALUE / 2 is 1073741823.
            // With two items the remainder is 1, giving 1073741822. With three items the remainder
            // is 0, so the position stays 1073741823.
            viewPager.setCurrentItem((Integer.MAX_VALUE / 2)
                    - (Integer.MAX_VALUE / 2 % (imagePagerList != null ? imagePagerList.size() : 0)));
            indicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while paused and restarted in onResume, so the banner does not page while the
        // fragment is paused.
        viewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    @Override
    public void onClick(View v) {
        // Every case follows one rule. With no logged-in phone, the target class goes into
        // ContantsUtil.activityCls, a login prompt is shown and LoginActivity opens. Otherwise
        // checkStatus runs with the matching request code.
        switch (v.getId()) {
        case R.id.index_waitting_mail_rbtn:
            if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                ContantsUtil.activityCls = WaittingMailActivity.class;
                context.showToast("请先登陆");
                context.startActivity(null, LoginActivity.class);
            } else {
                checkStatus(ACTIVITY_WAITTING_MAIL_CODE);
            }
            break;

        case R.id.index_rent_rbtn:
            if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                ContantsUtil.activityCls = BookBeeboxActivity.class;
                context.showToast("请先登陆");
                context.startActivity(null, LoginActivity.class);
            } else {
                checkStatus(ACTIVITY_RANT_BRRBOX_CODE);
            }
            break;
        // The saved target here is LoginGestureActivity. With a phone set, the click instead
        // reaches startQuickLoginActivity, which may open FitGestureActivity.
        case R.id.quick_login:
            if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                ContantsUtil.activityCls = LoginGestureActivity.class;
                context.showToast("请先登陆");
                context.startActivity(null, LoginActivity.class);
            } else {
                checkStatus(ACTIVITY_QUICK_LOGIN_CODE);
            }
            break;
        case R.id.index_statistics_rbtn:
            if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                ContantsUtil.activityCls = StatisticsActivity.class;
                context.showToast("请先登陆");
                context.startActivity(null, LoginActivity.class);
            } else {
                checkStatus(ACTIVITY_SATISTICS_CODE);
            }
            break;

        case R.id.index_integral_rbtn:
            if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                ContantsUtil.activityCls = IntegralActivity.class;
                context.showToast("请先登陆");
                context.startActivity(null, LoginActivity.class);
            } else {
                checkStatus(ACTIVITY_INTEGRAL_CODE);
            }
            break;

        case R.id.index_surround_rbtn:
            if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                ContantsUtil.activityCls = MapShowActivity.class;
                context.showToast("请先登陆");
                context.startActivity(null, LoginActivity.class);
            } else {
                checkStatus(ACTIVITY_SURROUND_CODE);
            }
            break;
        }
    }
    
    @Override
    public void clickImg(String url) {
        // Opens the banner link in WebActivity under the news-detail title, tagged with the
        // SLIDE_BAR source.
        Bundle bundle = new Bundle();
        bundle.putString("title", res.getString(R.string.news_detail));
        bundle.putString("content", url);
        bundle.putInt("from", ContantsUtil.SLIDE_BAR);
        // Links containing android_asset get no fromServer flag; every other link is marked as
        // coming from the server.
        if (!url.contains("android_asset")) {
            bundle.putBoolean("fromServer", true);
        }
        startActivity(bundle, WebActivity.class);
    }
    
    /** 获取轮播图信息 **/
    private void getSlide(String type) {
        // Asks for slides of the given type. Integer.valueOf turns "1" into 1 and throws
        // NumberFormatException on a non-numeric type. Only a response with an OK status replaces
        // the banner, so a failed request leaves the current images.
        Map<String, Object> params = new HashMap<>();
        params.put("type", Integer.valueOf(type));
        
        context.addSecRequest(params, ContantsUtil.GET_SLIDE, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                
                CommentResult rs = response.get(CommentResult.class);
                if (rs.checkStatusOk()) {
                    List<IndexAdvInfo> infos = rs.get(new TypeToken<ArrayList<IndexAdvInfo>>() {});
                    // Clearing first makes each response replace the entries rather than append to
                    // them.
                    advInfo.clear();
                    advInfo.addAll(infos);
                    initAutoScroll();
                }
            }
        });
    }
    
    /**
     * Sends the phone to CHECK_STATUS and acts on the returned status. Status 1 marks the account
     * verified and opens the requested feature only if a matching role exists. Status 0 and status
     * 2 set the status text and show the not-verified toast. Any other status, or a null body,
     * does nothing. A non-OK response shows a failure tip.
     */
    private void checkStatus(final int activityCode) {
        // With no phone, no request is sent and nothing is shown.
        if (!CheckUtil.isNull(ContantsUtil.userPhone)) {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("phone", ContantsUtil.userPhone);
            context.addSecRequest(params, ContantsUtil.CHECK_STATUS, new Response.Listener<JsonResult>() {

                @Override
                public void onResponse(JsonResult response) {
                    Log.e("checkStatus :", response.toString());
                    CommentResult rs = response.get(CommentResult.class);
                    if (rs.checkStatusOk()) {
                        VaildStatusDto vaildDto = rs.get(VaildStatusDto.class);
                        if(!CheckUtil.isNull(vaildDto)){
                            if(vaildDto.status.intValue() == 1){
                               boolean hasPermissonToStart = false;
                               // These statics are shared state and are set on every status-1
                               // response, whether or not a feature then opens.
                               ContantsUtil.VAILD_STATUS = true;
                               ContantsUtil.VAILD_STATUS_TEXT = "已实名验证";
                               List<PermissionDto> list = vaildDto.data;
                               // The loop stops at the first permission matching the requested
                               // code, so list order decides. For code 102 with roles [107, 102],
                               // the 107 entry wins and rent opens at index 1. With [102, 107], it
                               // opens at index 0.
                               for(PermissionDto dto : list){
                                   //判断是否有权限进入待件查询
                                   if(CheckUtil.checkEquels(dto.roleId , "101") && activityCode == ACTIVITY_WAITTING_MAIL_CODE){
                                       startWaittingMailActivity();
                                       hasPermissonToStart = true;
                                       break;
                                   }
                                   //判断是否有权限进入租箱
                                   else if(CheckUtil.checkEquels(dto.roleId , "102") && (activityCode == ACTIVITY_RANT_BRRBOX_CODE || activityCode == ACTIVITY_QUERY_RENT_ORDER_CODE)){
                                       startRentBeeboxActivity(0);
                                       hasPermissonToStart = true;
                                       break;
                                   }
                                   //判断是否有权限进入快速登陆
                                   else if (CheckUtil.checkEquels(dto.roleId , "103") && activityCode == ACTIVITY_QUICK_LOGIN_CODE) {
                                       startQuickLoginActivity();
                                       hasPermissonToStart = true;
                                       break;
                                   }
                                   //判断是否有权限进入统计
                                   else if (CheckUtil.checkEquels(dto.roleId , "104") && activityCode == ACTIVITY_SATISTICS_CODE) {
                                       startSatisticsActivity();
                                       hasPermissonToStart = true;
                                       break;
                                   }
                                   //判断是否有权限进入积分
                                   else if (CheckUtil.checkEquels(dto.roleId , "105") && activityCode == ACTIVITY_INTEGRAL_CODE) {
                                       startIntegralActivity();
                                       hasPermissonToStart = true;
                                       break;
                                   }
                                   //判断是否有权限进入周边
                                   else if (CheckUtil.checkEquels(dto.roleId, "106") && activityCode == ACTIVITY_SURROUND_CODE) {
                                       startSurroundActivity();
                                       hasPermissonToStart = true;
                                       break;
                                   }
                                   //判断是否有权限进入租箱短信查询
                                   else if (CheckUtil.checkEquels(dto.roleId, "107") && (activityCode == ACTIVITY_RANT_BRRBOX_CODE || activityCode == ACTIVITY_QUERY_RENT_ORDER_CODE)) {
                                       startRentBeeboxActivity(1);
                                       hasPermissonToStart = true;
                                       break;
                                   }
                               }
                               
                               // A verified account with no matching role gets the same toast as
                               // an unverified one.
                               if (!hasPermissonToStart) {
                                 context.showToast(res.getString(R.string.account_not_vaild_text));
                               }
                            }else if(vaildDto.status.intValue() == 0){
                                ContantsUtil.VAILD_STATUS_TEXT = "待审核";
                                context.showToast(res.getString(R.string.account_not_vaild_text));
                                
                            }else if(vaildDto.status.intValue() == 2){
                                ContantsUtil.VAILD_STATUS_TEXT = "未通过";
                                context.showToast(res.getString(R.string.account_not_vaild_text));
                            }
                         }
                    }else{
                        showTip("打开失败");
                    }
                }
            });
        }
    }
    
    /**
     * Opens the map screen with BEEBOX_GPS under the activity key.
     */
    protected void startSurroundActivity() {
        Bundle mapBundle = new Bundle();
        mapBundle.putInt("activity", ContantsUtil.BEEBOX_GPS);
        startActivity(mapBundle, MapShowActivity.class);
    }

    /**
     * 启动積分Activity
     */
    protected void startIntegralActivity() {
        startActivity(null, IntegralActivity.class);
    }

    /**
     * 启动统计Activity
     */
    protected void startSatisticsActivity() {
        startActivity(null, StatisticsActivity.class);
    }

    /**
     * 启动快速登陆Activity
     */
    protected void startQuickLoginActivity() {
        // 先判断是否设置了手势处理
        String gestureJson = preference.getString("GESTURE_PWD");
        // GESTURE_PWD holds a JSON map from phone to gesture password; a null parse result becomes
        // an empty map, so the lookup below needs no null check.
        Map<String, String> keyMap = JsonUtil.fromJson(gestureJson, new TypeToken<HashMap<String, String>>(){});
        if (keyMap == null) {
            keyMap = new HashMap<>();
        }
        
        // Only the entry for the current phone counts; gestures stored for other phones are
        // ignored.
        String gesturePwd = keyMap.get(ContantsUtil.userPhone) ;
        // With no gesture stored for this phone, the gesture setup screen opens with type 1
        // instead of the gesture login.
        if (CheckUtil.isNull(gesturePwd)) {
            context.showToast("请先设置手势密码");
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            context.startActivity(bundle, FitGestureActivity.class);
        } else {
            context.startActivity(null, LoginGestureActivity.class);
        }
    }

    /**
     * 启动租箱Activity
     */
    protected void startRentBeeboxActivity(int index) {
        // checkStatus passes 0 for role 102 and 1 for role 107, put under the index key.
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        startActivity(bundle, BookBeeboxActivity.class);
    }

    /**
     * 启动待件查询Activity
     */
    protected void startWaittingMailActivity() {
        startActivity(null, WaittingMailActivity.class);
    }
}
