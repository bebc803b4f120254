/*
 * Shows a page in a WebView, either from content passed in the intent or from HTML fetched by
 * number from the server. The "from" extra selects the path. Slide bar, order and register pages
 * load the content as inline HTML when "fromServer" is true and as a URL otherwise, while QUESTION
 * requests HTML_GET with the "num" extra. After a failed request or a non-OK status, the current
 * content string is loaded as a URL.
 */
package com.evdevel.beeboxcourier.activity.extend;

import com.evdevel.beeboxcourier.utils.ContantsUtil;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.index.IndexHtmlDto;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BasicActivity {
    @ViewInject(id = R.id.web_content)
    private WebView webview;
    private String title = "";
    private String content = "";
    private int from = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);

        // The error listener is replaced before any request is made, so a failed fetch still
        // dismisses the loading dialog and falls back to the "content" extra as a URL.
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                webview.loadUrl(content);
            }
        };

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            content = bundle.getString("content");
            // The title bar and the WebView settings are applied only when extras exist; without
            // extras, nothing is loaded.
            initTitleBar(title, false);
            initActivity();
            from = bundle.getInt("from");
            if (from == ContantsUtil.SLIDE_BAR || from == ContantsUtil.ORDER_PAGE || from == ContantsUtil.REGISTER_PAGE) {
                boolean fromServer = bundle.getBoolean("fromServer", false);
                if (fromServer) {
                    webview.loadData(content, "text/html;charset=UTF-8", null);
                } else {
                    webview.loadUrl(content);
                }
            } else if (from == ContantsUtil.QUESTION) {
                String num = bundle.getString("num");
                if (num != null && !CheckUtil.isNull(num)) {
                    getHtml(num);
                }
            }
        }

    }

    private void initActivity() {
        WebSettings settings = webview.getSettings();
        // JavaScript stays off, text defaults to UTF-8, and SINGLE_COLUMN narrows the layout to
        // the view's width.
        settings.setJavaScriptEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    private void getHtml(String num) {
        loading.show();
        Map<String, Object> params = new HashMap<>();
        params.put("number", num);
        addSecRequest(params, ContantsUtil.HTML_GET, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                loading.dismiss();
                CommentResult result = response.get(CommentResult.class);
                if (result.checkStatusOk()) {
                    // On success, the returned HTML replaces content and is rendered inline rather
                    // than loaded as a URL.
                    IndexHtmlDto dto = result.get(IndexHtmlDto.class);
                    content = dto.content;

                    webview.loadData(content, "text/html;charset=UTF-8", null);
                } else {
                    webview.loadUrl(content);
                }
            }
        });
    }


}
