/*
 * Home screen fragment that shows an auto-scrolling image carousel above a set of feature buttons
 * and two search views. onCreateView inflates the layout, then runs fieldView and initView, which
 * register this fragment as the click listener for all eight clickable views. initView shows three
 * bundled default slides at once and then calls getSlide. A successful GET_SLIDE response fills
 * advInfo, the only state shared between the request and initAutoScroll, and the carousel is
 * rebuilt from it. Tapping a slide goes through clickImg to WebActivity, and four of the feature
 * buttons first require a logged-in user.
 */
package com.evdevel.beeboxcourier.activity.index;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.extend.MapShowActivity;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.activity.index.attention.AttentionListActivity;
import com.evdevel.beeboxcourier.activity.index.mail.SendCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.open.OpenCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.query.QueryCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.query.QueryListActivity;
import com.evdevel.beeboxcourier.activity.index.question.QuestionActivity;
import com.evdevel.beeboxcourier.activity.index.search.ExpressQueryActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.base.BaseFragment;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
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
import java.util.List;
import java.util.Map;

/*************************************
 * <p>
 * 类名称：IndexFragment
 * <p>
 * 功能描述：首页
 *************************************/

public class IndexFragment extends BaseFragment implements View.OnClickListener,ImagePagerAdapter.ImageOnClickListener {

    /**
     * Carousel pager and its dot indicator, wired together in initAutoScroll only when there is at
     * least one item to show.
     */
    @ViewInject(id = R.id.autoviewpager)
    private AutoScrollViewPager viewPager;
    @ViewInject(id = R.id.indicator)
    private CirclePageIndicator indicator;

    /**
     * The six feature buttons below are each handled by a case in onClick.
     */
    @ViewInject(id = R.id.index_surround_rbtn)
    private RadioButton index_surround_rbtn;
    @ViewInject(id = R.id.index_scanner_rbtn)
    private RadioButton index_scanner_rbtn;
    @ViewInject(id = R.id.index_search_rbtn)
    private RadioButton index_search_rbtn;
    @ViewInject(id = R.id.index_mail_rbtn)
    private RadioButton index_mail_rbtn;
    @ViewInject(id = R.id.index_attention_rbtn)
    private RadioButton index_attention_rbtn;
    @ViewInject(id = R.id.index_question_rbtn)
    private RadioButton index_question_rbtn;
    private Preference preference;
    @ViewInject(id = R.id.searchTv)
    private TextView searchTv;
    @ViewInject(id=R.id.searcScannerBtn)
    private ImageButton searcScannerBtn;
    private boolean oncreate = false;
    private DisplayImageOptions options;
    /**
     * Slides from the last successful GET_SLIDE response. The list stays empty until then, which
     * makes initAutoScroll fall back to the three bundled images.
     */
    private List<IndexAdvInfo> advInfo;
    private Resources res;

    /**
     * Returns a new instance with no arguments on every call.
     */
    public static IndexFragment getInstance(){

        return new IndexFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = Preference.instance(context);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.start_logo)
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
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_layout, container,false);

        // Order matters here: initView calls methods on the @ViewInject fields, so fieldView(view)
        // runs on the inflated view first.
        fieldView(view);
        initView(view);

        return view;
    }

    private void initView(View view) {

        searcScannerBtn.setOnClickListener(this);
        index_mail_rbtn.setOnClickListener(this);
        index_scanner_rbtn.setOnClickListener(this);
        index_search_rbtn.setOnClickListener(this);
        index_surround_rbtn.setOnClickListener(this);
        index_attention_rbtn.setOnClickListener(this);
        index_question_rbtn.setOnClickListener(this);
        searchTv.setOnClickListener(this);

        // The default carousel appears at once, so the pager has items while the slide request is
        // still in flight. getSlide may replace it later.
        initAutoScroll();
        // Type "0" is the only slide type this screen requests.
        getSlide("0");

        if (!oncreate) {
            oncreate = true;
        }
    }

    /**
     * Each call builds a new adapter and a new item list and attaches them to the pager. Items
     * come from advInfo when it has entries and from three local images otherwise.
     */
    private void initAutoScroll() {

        ArrayList<ImagePagerAdapter.ImagePagerItem> imagePageList = new ArrayList<ImagePagerAdapter.ImagePagerItem>();

        // The adapter is created with the empty list, and items are added to that same list object
        // below. setImgListener routes slide taps to clickImg.
        ImagePagerAdapter imgAdapte = new ImagePagerAdapter(context, imagePageList).setImgListener(this);

        if(advInfo.size() > 0){
            for (IndexAdvInfo itemInfo : advInfo) {
                ImagePagerAdapter.ImagePagerItem item = new ImagePagerAdapter.ImagePagerItem();
                item.isLocal = false;
                // The image URL is the cover appended to IMG_HOST. The slide's content field
                // becomes the link that clickImg later receives.
                item.imageUrl =ContantsUtil.IMG_HOST+ itemInfo.cover;
                item.link = itemInfo.content;
                imagePageList.add(item);
            }
        }else{
            ImagePagerAdapter.ImagePagerItem item1 = new ImagePagerAdapter.ImagePagerItem();
            // Local items name bundled image files and link to the fixed INDEX_NEWS_* constants.
            item1.isLocal = true;
            item1.imageUrl = "default_img_1.png";
            item1.link = ContantsUtil.INDEX_NEWS_ONE;
            imagePageList.add(item1);

            ImagePagerAdapter.ImagePagerItem item2 = new ImagePagerAdapter.ImagePagerItem();
            item2.isLocal = true;
            item2.imageUrl = "default_img_2.png";
            item2.link = ContantsUtil.INDEX_NEWS_TWO;
            imagePageList.add(item2);

            ImagePagerAdapter.ImagePagerItem item3 = new ImagePagerAdapter.ImagePagerItem();
            item3.isLocal = true;
            item3.imageUrl = "default_img_3.png";
            item3.link = ContantsUtil.INDEX_NEWS_THREE;
            imagePageList.add(item3);
        }


        // This test always passes after the branches above, because the fallback branch adds three
        // items. It also keeps the modulo below from dividing by zero.
        if (imagePageList.size() > 0) {
            viewPager.setAdapter(imgAdapte);
            viewPager.setInterval(4000);
            viewPager.startAutoScroll();
            // Starts near the middle of the int range, at a multiple of the item count. For
            // example, with two items 1073741823 % 2 = 1, so the start is 1073741822; with the
            // three defaults the remainder is 0 and the start is 1073741823.
            viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % (imagePageList!=null?imagePageList.size():0));
            indicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto scroll stops while the fragment is paused and restarts in onResume. initAutoScroll
        // also starts it each time the pager is rebuilt.
        viewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.index_surround_rbtn:
                // Only the map screen checks for a network connection before it opens.
                if (!context.isNetworkAvailable()) {
                    context.showToast("请先打开网络服务");

                    return;
                }
                // MapShowActivity is told which mode to open through the "activity" extra, here
                // SERVICE_GPS.
                Bundle mapBundle = new Bundle();
                mapBundle.putInt("activity", ContantsUtil.SERVICE_GPS);
                startActivity(mapBundle ,MapShowActivity.class);

                break;
            // The scanner search and the text search open without a login check.
            case R.id.searcScannerBtn:
                startActivity(null,QueryCaptureActivity.class);
                break;
            case R.id.searchTv:
                startActivity(null,ExpressQueryActivity.class);
                break;
            case R.id.index_mail_rbtn:
                // An empty ContantsUtil.userPhone counts as not logged in. The intended screen is
                // then stored in the shared static ContantsUtil.activityCls, a toast asks for
                // login and LoginActivity opens instead. The next three buttons follow the same
                // pattern.
                if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                    ContantsUtil.activityCls = SendCaptureActivity.class;
                    context.showToast("请先登陆");
                    context.startActivity(null, LoginActivity.class);
                } else {
                    startActivity(null,SendCaptureActivity.class);
                }
                break;

            case R.id.index_scanner_rbtn:
                if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                    ContantsUtil.activityCls = OpenCaptureActivity.class;
                    context.showToast("请先登陆");
                    context.startActivity(null, LoginActivity.class);
                } else {
                    startActivity(null,OpenCaptureActivity.class);
                }
                break;
            case R.id.index_search_rbtn:
                if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                    ContantsUtil.activityCls = QueryListActivity.class;
                    context.showToast("请先登陆");
                    context.startActivity(null, LoginActivity.class);
                    break;
                } else {
                    startActivity(null, QueryListActivity.class);
                }
                break;
            case R.id.index_attention_rbtn:
                if (CheckUtil.isNull(ContantsUtil.userPhone)) {
                    ContantsUtil.activityCls = AttentionListActivity.class;
                    context.showToast("请先登陆");
                    context.startActivity(null, LoginActivity.class);
                } else {
                    startActivity(null,AttentionListActivity.class);
                }
                break;
            // The question screen opens without a login check.
            case R.id.index_question_rbtn:
                startActivity(null,QuestionActivity.class);
                break;
        }
    }

    /**
     * 接口：ImageOnClickListener重写方法，点击图片后跳转链接
     *
     * @param url 图片链接
     */
    @Override
    public void clickImg(String url) {
        // WebActivity receives the news title, the slide link as content and SLIDE_BAR as the
        // source.
        Bundle bundle = new Bundle();
        bundle.putString("title" , res.getString(R.string.news_detail));
        bundle.putString("content" , url);
        bundle.putInt("from" , ContantsUtil.SLIDE_BAR);
        // Links containing "android_asset" are treated as bundled pages, and any other link is
        // flagged fromServer.
        if(!url.contains("android_asset")){
            bundle.putBoolean("fromServer" , true);
        }
        startActivity(bundle , WebActivity.class);
    }
    
    /**
     * 获取轮播图列表
     *
     * @param type
     *            轮播图类型
     */
    private void getSlide(String type) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);

        // Only a success listener is passed. A response without an OK status leaves advInfo and
        // the current carousel unchanged.
        context.addSecRequest(params, ContantsUtil.GET_SLIDE, new Response.Listener<JsonResult>() {

            @Override
            public void onResponse(JsonResult response) {
                CommentResult result = response.get(CommentResult.class);
                if (result.checkStatusOk()) {
                    List<IndexAdvInfo> infos = result.get(new TypeToken<ArrayList<IndexAdvInfo>>() {
                    });
                    // advInfo is replaced rather than appended, so repeated responses never
                    // duplicate slides. An empty result makes the rebuild fall back to the default
                    // images.
                    advInfo.clear();
                    advInfo.addAll(infos);

                    // The rebuild attaches a new adapter and restarts auto scroll with the server
                    // slides.
                    initAutoScroll();
                }
            }
        });
    }
}
