/*
 * Keeps app configuration, the platform session and the listeners as static state, and drives the
 * Ixvatra SDK for login and payment. setAppData must run before onCreate, which reads the logo
 * file name, game ID and WxAppId, and before Purchase, which reads the web server URL. A
 * successful login stores the platform user ID and token that PurchaseDetailTask later posts, so a
 * purchase needs a completed login. A purchase first registers an order with the Galnenia server
 * through PurchaseDetailTask, then hands that order to the pay SDK; both steps report through the
 * single stored purchase listener.
 */
package com.galnenia.chinasdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvatra.xiaoyouauthpaysdk.IxvatraAuthPaySdk;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChinaSdkLapper {
    public static interface PlatformListener{
        void onSuccesed(String result);
        void onError(String error);
    }
    
    /**
     * Paths are appended directly to the web server URL, so that URL needs a trailing slash.
     */
    private static final String SERVER_URL_PURCHASE_NOTIFY_API = "purchase/";

    /**
     * Single static slots: setting a listener replaces the old one, and SDK callbacks go to
     * whichever is set when they fire.
     */
    private static PlatformListener m_LoginCallback = null;
    private static PlatformListener m_PurchaseCallback = null;

    /**
     * Null until a login succeeds; PurchaseDetailTask reads them for the distributionUid and
     * distributionToken fields.
     */
    private static String m_sPlatformID = null;
    private static String m_sPlatformToken = null;

    private static String m_sGameId = null;

    private static String m_sWxAppId = null;

    private static String m_sDistributeCode = null;

    private static String m_sGalneniaWebServerUrl = null;

    /**
     * Built only in setAppData as web server URL + purchase/ + distribution code + /, e.g. code
     * cn1 gives <url>purchase/cn1/; the later setters do not rebuild it.
     */
    private static String m_sNotifyURL = "";

    /**
     * Empty means no logo, and onCreate then skips the logo view.
     */
    private static String m_sLogoFileName = "";

    /**
     * Added by onCreate and removed by startPFLogo; null whenever no logo is on screen.
     */
    private static ImageView m_imageView;

    /**
     * Sleeps 2000 ms on its own thread while the logo shows, then removes the logo and starts
     * platform login on the UI thread, which removing the view needs. An interrupted sleep just
     * continues early.
     */
    public static void startPFLogo(final Activity context) {
        Debug.Log("start PF Logo");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Debug.Log("Logo Sleep faild");
                    e.printStackTrace();
                }

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null when onCreate showed no logo.
                        if(m_imageView != null) {
                            ViewGroup viewGroup = (ViewGroup)m_imageView.getParent();
                            if(viewGroup != null) {
                                viewGroup.removeView(m_imageView);
                            }

                            // Clearing the drawable and the static reference lets the bitmap and
                            // the Activity held by the view be collected.
                            m_imageView.setImageDrawable(null);
                            m_imageView = null;
                        }
                        Debug.Log("removed Logo");
                        login(context);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the configured logo full-screen above the content, then starts the platform SDK with
     * the game ID, WxAppId and the Debug flag. The logo stays until startPFLogo removes it.
     */
    public static void onCreate(final Activity context) {
        if(!"".equals(m_sLogoFileName)) {
            Debug.Log("Loading Logo: " + m_sLogoFileName);

            m_imageView = new ImageView(context);

            // A failed open is only logged; decoding then goes ahead with input still null.
            InputStream input= null;
            try {
                input = context.getResources().getAssets().open(m_sLogoFileName);
            } catch (IOException e) {
                e.printStackTrace();
                Debug.Log("Load Logo faild: " + m_sLogoFileName);
            }

            Bitmap img = BitmapFactory.decodeStream(input);
            // Closed right after decoding, since the bitmap no longer needs the stream.
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_imageView.setImageBitmap(img);
            m_imageView.setBackgroundColor(Color.WHITE);
            context.addContentView(m_imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            Debug.Log("show Logo: " + m_sLogoFileName);
        }
        Debug.Log("onCreate IsDebug: " + Debug.IsDebug());
        // Runs whether or not a logo was set.
        IxvatraAuthPaySdk.onCreate(context, m_sGameId, m_sWxAppId, Debug.IsDebug());
    }

    public static void onPause(Activity context) {

    }

    public static void onDestroy(Activity context) {

    }

    public static void onStop(Activity context) {

    }

    public static void onResume(Activity context) {

    }

    public static void onRestart(Activity context) {

    }

    public static void setLoginListener(final Activity context,PlatformListener listener){
        m_LoginCallback = listener;
    }
    
    public static void setPurchaseListener(final Activity context, PlatformListener listener) {
        m_PurchaseCallback = listener;
    }

    /**
     * Linear search: with duplicate names the first pair wins, and an absent name gives an empty
     * string, not null.
     */
    private static String getNameValueListData(ArrayList<Pair<String, String>> list, String nameString) {
        String ret = "";
        for (Pair<String, String> nameValue : list) {
            if (nameValue.first.equals(nameString)) {
                ret = nameValue.second;
                break;
            }
        }

        return ret;
    }

    /**
     * Missing keys leave empty strings, so every field here is non-null afterwards; the notify URL
     * is rebuilt from the new values.
     */
    public static void setAppData(ArrayList<Pair<String, String>> kvpair) {
        m_sGameId = getNameValueListData(kvpair, "GameId");
        m_sWxAppId = getNameValueListData(kvpair, "WxAppId");
        m_sDistributeCode = getNameValueListData(kvpair, "DistributionCode");
        m_sGalneniaWebServerUrl = getNameValueListData(kvpair, "WebServerUrl");
        m_sLogoFileName = getNameValueListData(kvpair, "LogoFileName");
        m_sNotifyURL = m_sGalneniaWebServerUrl + SERVER_URL_PURCHASE_NOTIFY_API + m_sDistributeCode + "/";
    }

    public static String getPlatformID() {
        return m_sPlatformID;
    }

    public static String getPlatformToken() {
        return m_sPlatformToken;
    }

    public static String getDistributeCode() {
        return m_sDistributeCode;
    }

    public static String getGalneniaWebServerUrl() {
        return m_sGalneniaWebServerUrl;
    }

    /**
     * Does not rebuild m_sNotifyURL.
     */
    public static void setGalneniaWebServerUrl(String url){
        m_sGalneniaWebServerUrl = url;
    }
    
    /**
     * Does not rebuild m_sNotifyURL; PurchaseDetailTask reads the new code on its next request.
     */
    public static void setDistributeCode(String distributeCode){
        m_sDistributeCode = distributeCode;
    }
    
    /**
     * The session fields are stored before the login listener is called, so that listener can read
     * getPlatformToken at once.
     */
    public static void login(final Activity context) {
        IxvatraAuthPaySdk.login(context, new IxvatraAuthPayUtils.IxvatraAuthListener() {
            @Override
            public void onSuccesed(String ixvatraUId, String ixvatraToken) {
                m_sPlatformID = ixvatraUId;
                m_sPlatformToken = ixvatraToken;
                Debug.Log("Ixvatra PF SDK Login Success: uID = " + ixvatraUId);
                m_LoginCallback.onSuccesed(m_sPlatformID);
            }

            @Override
            public void onError(String error) {
                Debug.Log("Ixvatra PF SDK Login Error: " + error);
                m_LoginCallback.onError(error);
            }
        });
    }

    public static void loginTask(final Activity context) {

    }

    /**
     * productTypeCode and sGalneniaToken are used only for the detail request; the other arguments
     * are carried to purchaseTask once the server answers.
     */
    public static void Purchase( final Activity context,
            String productTypeCode,
            final String sAppName,
            final String sAppUserName,
            final String sGalneniaId,
            String sGalneniaToken,
            final String sAppExt1,
            final String sAppExt2,
            final boolean isFixed) {

        PurchaseDetailTask paymentTask = PurchaseDetailTask.newInstance();
        paymentTask.doRequest(context, sGalneniaId, sGalneniaToken, m_sGalneniaWebServerUrl,productTypeCode,
                new PurchaseDetailListener() {
                    @Override
                    public void onGotPurchaseDetail(PurchaseDetail detail) {
                        // Null covers a cancelled request and a response that was empty, did not
                        // parse or had result false; an empty order ID also counts as failure.
                        if(detail != null && detail.isValid()) {
                            Debug.Log("onGotPurchaseDetail purchase ID = " + detail.getOrderID());
                            purchaseTask(context,
                                    detail,
                                    sAppName,
                                    sAppUserName,
                                    sGalneniaId,
                                    sAppExt1,
                                    sAppExt2,
                                    isFixed);
                        } else {
                            Debug.Log("onGotPurchaseDetail Get Purchase Detail Error");
                            m_PurchaseCallback.onError("PurchaseDetailTask Get Purchase Detail Error.");
                        }
                    }
                });
    }

    /**
     * Hands the pay SDK the order ID, the shortened product ID, the full product ID and the
     * two-decimal amount from the server's detail.
     */
    private static void purchaseTask(Activity context,
            PurchaseDetail detail,
            final String sAppName,
            final String sAppUserName,
            final String sGalneniaId,
            final String sAppExt1,
            final String sAppExt2,
            final boolean isFixed) {

        // Long product IDs are shortened to their last dot-separated segment
        String productIDLevel2 = detail.getProductID();
        // Example: a.bbbbbbbb.gem100 (17 characters) becomes gem100, while a 15-character ID is
        // kept; an ID with no dot is also kept, since lastIndexOf gives -1 and substring starts at
        // 0.
        if(productIDLevel2.length() > 15) {
            productIDLevel2 = productIDLevel2.substring(productIDLevel2.lastIndexOf(".") + 1, productIDLevel2.length());
        }
        IxvatraAuthPaySdk.Pay(context,
                detail.getOrderID(),
                productIDLevel2,
                detail.getProductID(),
                detail.getMoneyAmount(),
                new IxvatraAuthPayUtils.IxvatraPayListener() {
                            @Override
                            public void onSuccesed(String success) {
                                Debug.Log("payment success");
                                m_PurchaseCallback.onSuccesed(success);
                            }

                            @Override
                            public void onError(String error) {
                                Debug.Log("payment onError: " + error);
                                // The pay SDK message is passed on behind an onError: prefix.
                                m_PurchaseCallback.onError("onError: " + error);
                            }
                        });
    }
}
