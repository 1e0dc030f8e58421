/*
 * Shows an energy-saving report: three summary figures plus one or two web-hosted charts, and lets
 * the user share it all as a single image. onCreate reads the mode flag and device serial, then
 * requestNetWork asks ReportNetWork for data. Replies come back through the base class's handler
 * into handlerMessage, which fills the text views and loads the returned URLs into the WebViews.
 * The loading dialog appears while a page loads and is closed on page finish or on any network or
 * server failure. Sharing needs storage permission first; it then captures the summary block and
 * the shown WebViews, stacks them into one JPEG on external storage, and hands its path to OnekeyShare.
 */
package com.bradavan.lamp.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.ReportGetAll;
import com.bradavan.lamp.bean.ReportUsage48;
import com.bradavan.lamp.network.ReportNetWork;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.view.LoadingDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class SavingActivity extends BaseActivity {
    @BindView(R.id.webview1)
    WebView webView1;
    @BindView(R.id.webview2)
    WebView webView2;
    @BindView(R.id.tv_total_saving)
    TextView tvTotalSaving;
    @BindView(R.id.tv_lastmonth)
    TextView lastmonthTv;
    @BindView(R.id.tv_lastweek)
    TextView lastweekTv;
    @BindView(R.id.parentlayout)
    LinearLayout parentLayout;
    /**
     * Current UTC offset from DateUtils, sent with the summary request.
     */
    private String timezone;
    @BindView(R.id.rl_total_saving)
    RelativeLayout rlTotalSaving;
    /**
     * Device serial read from Sp in onCreate; used only in normal mode, because report mode sends
     * null instead.
     */
    private String devSn;
    private LoadingDialog dialog;
    private Gson gson;
    /**
     * Intent extra key; a true value selects report mode, which requests only the summary and
     * hides webView2.
     */
    public static final String REPORT_MODE_TYPE = "report_mode_type";
    private String Default_Report_Type = "Daily";
    /**
     * Period type sent to reportgetall; it starts as "Daily" and nothing shown here changes it.
     */
    private String ReportType = Default_Report_Type;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    /**
     * Set once in onCreate from the intent; both requestNetWork and init branch on it.
     */
    private boolean reportMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets WebView.draw render the whole page rather than only its visible part, so
        // captureWebView gets full-length charts. It must be called before any WebView is created,
        // which is why it comes before setContentView.
        if (Build.VERSION.SDK_INT >= 21) WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.activity_saving);
        ButterKnife.bind(this);
        ShareSDK.initSDK(this);
        reportMode = getIntent().getBooleanExtra(REPORT_MODE_TYPE, false);
        // The order matters: ButterKnife must bind before init and setListener touch the views,
        // and createHandler must run before requestNetWork passes getmHandler() to the network
        // calls.
        init();
        setListener();
        createHandler();
        devSn = Sp.getSpInstance().getString("serinalno");
        timezone = DateUtils.getCurrentTimeOffset();
        requestNetWork();
    }


    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });

    }

    private void requestNetWork() {
        // Report mode sends a null serial and skips the history request, so only message 201 is
        // expected; normal mode expects both 201 and 203.
        if (reportMode) { //report mode
            ReportNetWork.reportgetall(null, ReportType, 7, timezone, getmHandler());
        } else { //normal mode
            ReportNetWork.reportgetall(devSn, ReportType, 7, timezone, getmHandler());
            ReportNetWork.reporthistory(devSn, getmHandler());
        }
    }

    private void init() {
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_ic_share));
        tvTitle.setText("Report");
        gson = new Gson();
        if (reportMode) {
            webView2.setVisibility(View.GONE);
        } else {
            webView2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Message 201 carries the summary JSON and message 203 the history JSON. Both arrive as
        // msg.obj and are read with toString.
        switch (msg.what) {
            case 201:
                dealwithAll(msg);
                break;
            case 203:
                dealwithHistory(msg);
                break;
        }

    }

    @Override
    public void netFailure() {
        super.netFailure();
        dismissDialog();
    }

    @Override
    public void serverFailure() {
        super.serverFailure();
        dismissDialog();
    }

    private void dealwithHistory(Message msg) {
        // Only the URL is used; the history page is loaded into webView2.
        ReportUsage48 reportUsage48 = gson.fromJson(msg.obj.toString(), ReportUsage48.class);
        String url = reportUsage48.getURL();
        loadUrl(webView2, url);
    }

    private void dealwithAll(Message msg) {
        ReportGetAll reportGetAll = gson.fromJson(msg.obj.toString(), ReportGetAll.class);
        double total = reportGetAll.getTotal();
        double monthvalue = reportGetAll.getLastMonth();
        double weekvalue = reportGetAll.getLastWeek();
        String allurl = reportGetAll.getURL();
        // A negative value from the server is shown as "--" by formatvalue.
        tvTotalSaving.setText(formatvalue(total));
        lastmonthTv.setText(formatvalue(monthvalue));
        lastweekTv.setText(formatvalue(weekvalue));
        loadUrl(webView1, allurl);
    }

    private void loadUrl(WebView webView, String url) {
        // A null or empty URL leaves the WebView untouched and shows no loading dialog.
        if (!TextUtils.isEmpty(url)) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);//启用JS脚本
            settings.setDomStorageEnabled(true);
            webView.loadUrl(url);
            // The client is installed after loadUrl is called, but callbacks are delivered later
            // on the UI thread, so onPageStarted still reaches it. Returning true after loading
            // the URL keeps link navigation inside this WebView.
            webView.setWebViewClient(new WebViewClient() { //重写WebViewClient 否则用其他浏览器
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling stops the load when the certificate check fails, so the page
                    // stays blank and share later reports a content failure.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dismissDialog();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoadingDialog();
                }
            });
        }
    }

    /**
     * Returns two decimals in the default locale, e.g. 12.3456 gives "12.35"; any value below zero
     * gives "--".
     */
    private String formatvalue(double value) {
        if (value < 0)
            return "--";
        else
            return String.format("%.2f", value);
    }

    public void share() {
        // A WebView whose content height is still 0 has no page to capture, so sharing stops with
        // a toast.
        if (webView1.getContentHeight() == 0 || (!reportMode && webView2.getContentHeight() == 0)) {
            Init.showToast("Content loading failed");
            return;
        }
        Bitmap summaryBitmap = getScreenshot(rlTotalSaving);
        Bitmap trendBitmap = captureWebView(webView1);
        Bitmap historyBitmap = reportMode ? null : captureWebView(webView2);

        int width = summaryBitmap.getWidth();
        int summaryHeight = summaryBitmap.getHeight();
        // The images are stacked vertically with a 20 px gap after each one. E.g. heights 300,
        // 1200 and 900 give 300+20+1200+20+900+20 = 2460. The trend chart is drawn at y=320 and
        // the history chart at y=1540.
        int height = summaryBitmap.getHeight() + 20 + trendBitmap.getHeight() + 20 + (reportMode ? 0 : historyBitmap.getHeight() + 20);
        // The canvas width comes from the summary block alone, so wider WebView captures are cut
        // off at that width.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(getResources().getColor(R.color.content_bg));
        canvas.drawBitmap(summaryBitmap, 0, 0, null);
        canvas.drawBitmap(trendBitmap, 0, summaryHeight + 20, null);
        if (!reportMode) canvas.drawBitmap(historyBitmap, 0, summaryHeight + 20 + trendBitmap.getHeight() + 20, null);
        String path = saveCroppedImage(resultBitmap);
        // No picture was written (e.g. the folder cannot be made): nothing to share.
        if (path == null) {
            Init.showToast("Saving the picture failed");
            return;
        }
        share(path);
    }


    // 获取指定View的截屏
    Bitmap getScreenshot(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The view's drawing cache is built and returned as the screenshot.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        screenshot = view.getDrawingCache();
        return screenshot;
    }


    private Bitmap captureWebView(WebView webView) {
        Bitmap bitmap;

        // Before KitKat, capturePicture records the whole page at its content size. From KitKat
        // on, the page height in pixels is content height times scale. E.g. 800 × 2.0 = 1600 px,
        // at the WebView's current width.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Picture snapShot = webView.capturePicture();
            bitmap = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            snapShot.draw(canvas);
        } else {
            float scale = webView.getScale(); //获取缩放倍数
            int webViewHeight = (int) (webView.getContentHeight() * scale);// webview的高度
            // 构建一个bitmap
            bitmap = Bitmap.createBitmap(webView.getWidth(), webViewHeight, Bitmap.Config.ARGB_8888);
            //显示WebView内部区域的画布
            Canvas canvas = new Canvas(bitmap);
            //绘制WebView
            webView.draw(canvas);
        }
        return bitmap;
    }

    private String saveCroppedImage(Bitmap bmp) {
        String savedPath = null;
        File folder = new File(Environment.getExternalStorageDirectory(), "FYJG");
        if (!folder.exists()) {
            folder.mkdir();
        }
        // The name comes from the base class's TAG plus ".jpg". It is split at the last dot so
        // "_cropped" goes before the extension. E.g. a TAG of "X" gives "X_cropped.jpg" in the
        // FYJG folder.
        File template = new File("/sdcard/" + TAG + ".jpg".trim());
        String fileName = template.getName();
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
        String extension = fileName.substring(fileName.lastIndexOf("."));
        String newFilePath = folder.getPath() + "/" + baseName + "_cropped" + extension;
        File imageFile = new File(newFilePath);
        try {
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Written as JPEG at quality 50. The path is set only after the stream closes, so on
            // an IOException the method returns null.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
            savedPath = imageFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savedPath;
    }


    public void share(String path) {
        // The shared image is whatever file path saveCroppedImage produced, with a fixed title and
        // text.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("Title");
        // text是分享文本
        oks.setText("PeakShaver");
        // imagePath是图片的本地路径
        oks.setImagePath(path);

        // 启动分享GUI
        oks.show(this);
    }

    private void requestStoragePermission() {
        // From API 21 on, write-storage permission is checked first. If it is missing, the request
        // goes out and share runs later from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 21) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, OPEN_WRITE_REQUESTCODE);
            } else {
                share();
            }
        } else {
            share();
        }
    }

    /**
     * Request code that ties the permission reply back to the share action.
     */
    private int OPEN_WRITE_REQUESTCODE = 111;
    private static final int REQUEST_CODE_STORAGE_PERMISSIONS = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == OPEN_WRITE_REQUESTCODE) {
            // Only the first result is checked, since exactly one permission was requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share();
            } else {
                Init.showToast("You are not allowed to access the storage, please authorize the storage access in Settings.");
            }
        }
    }

    boolean isStorage = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Both WebViews are paused together, and resumed together in onResume.
        webView1.onPause();
        webView2.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView1.onResume();
        webView2.onResume();
    }

    private void showLoadingDialog() {
        if (!isFinishing()) {
            // A single LoadingDialog is created on first use and reused. Nothing is shown once the
            // activity is finishing, which avoids showing a dialog on a closing window.
            if (dialog == null)
                dialog = new LoadingDialog(this);
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
