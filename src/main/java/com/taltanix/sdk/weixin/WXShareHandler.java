/*
 * Shares a local image, a web link or a mini-program card to WeChat through the open SDK, and
 * turns WeChat's later reply into a success, cancel or error on the share listener. share checks
 * that the client is installed, stores the listener and registers this handler with
 * WeiXinSdkManager, which later passes the share response back to onResp. The picture path builds
 * and sends its request at once. The webpage and mini-game paths first load an image through Glide
 * and send from its callback. Each thumbnail is pushed toward a 32 KB limit by
 * compressAsJpegWhileOver32KB.
 */
package com.taltanix.sdk.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.taltanix.lib.core.AppConstants;
import com.taltanix.lib.core.HashMapBuilder;
import com.taltanix.lib.core.RequestCallback;
import com.taltanix.lib.core.RequestHelper;
import com.taltanix.lib.core.ShareHandler;
import com.taltanix.lib.core.ShareListener;
import com.taltanix.lib.device.DeviceInfoManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class WXShareHandler extends ShareHandler {
    /**
     * Time in ms when goShare last sent a request. onResp treats an ERR_OK that arrives less than
     * 3 s after it as a failure. Only goShare sets it, so picture and mini-game shares are
     * measured from the last webpage share, or from 0 if there was none.
     */
    private long startTimestamp;

    @Override
    public void share(Activity activity, final HashMap shareMap, ShareListener listener) {
        // Fails before the listener is stored, so no onResp callback can follow from this call.
        if (!WeiXinSdkManager.checkWXInstalled()){
            listener.shareError("手机未安装微信客户端,请安装后重试");
            return;
        }

        this.shareListener = listener;

        // Must happen before sendReq so that the response routed by WeiXinSdkManager.onResp
        // reaches this handler. A later share replaces it.
        WeiXinSdkManager.getInstance().setShareHandler(this);

        // The unboxing cast throws NullPointerException when the key is missing and
        // ClassCastException when the value is not an Integer.
        int shareContentType = (int)shareMap.get("shareContentType");

        // 1: 图片, 2: 网页链接, 5: 小游戏
        switch (shareContentType){
            case SHARE_WAY_PICTURE:
                try {
                    String shareImagePath = String.valueOf(shareMap.get("contentUrl"));
                    // decodeFile returns null for an unreadable file instead of throwing. A
                    // missing contentUrl becomes the path "null" through String.valueOf, which
                    // also decodes to null.
                    Bitmap shareImageBitmap = BitmapFactory.decodeFile(shareImagePath);
                    if (shareImageBitmap==null){
                        onShareError("图片分享失败");
                        return;
                    }

                    WXImageObject imageObject = new WXImageObject(shareImageBitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;

                    // The thumbnail is one tenth of the screen in each dimension, whatever the
                    // image's aspect ratio. For example, 1080x1920 gives 108x192.
                    int thumbWidth = DeviceInfoManager.getInstance().getDeviceWidth() / 10;
                    int thumbHeight = DeviceInfoManager.getDeviceHeight() / 10;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(shareImageBitmap, thumbWidth, thumbHeight, true);
                    // Lossless PNG first, JPEG at falling quality if that is over 32 KB.
                    msg.thumbData = bmpToByteArray(thumbBmp, false);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    int sharePlat = (int)shareMap.get("sharePlat");
                    // PLAT_WX means a chat session. Any other value goes to the timeline.
                    if (sharePlat == PLAT_WX){
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    req.message = msg;

                    WeiXinSdkManager.getInstance().getWXApi().sendReq(req);

                    // Recycled only on the success path; an exception thrown earlier skips these
                    // calls.
                    shareImageBitmap.recycle();
                    thumbBmp.recycle();

                } catch (Exception e) {
                    // Any exception while building or sending, including a missing or non-Integer
                    // sharePlat, ends here instead of propagating.
                    onShareError("图片分享失败");
                    e.printStackTrace();
                }
                break;
            // Glide loads iconUrl asynchronously, so share returns before anything is sent, and
            // goShare runs from Glide's callback.
            case SHARE_WAY_WEBPAGE:
                //icon
                Glide.with(AppConstants.Core.getInstance().getApplication())
                        .asBitmap()
                        .load(shareMap.get("iconUrl"))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The icon is encoded within the 32 KB thumbnail cap. Glide's
                                // bitmap is left to Glide, which may serve it again from its cache.
                                goShare(activity, shareMap, bmpToByteArray(resource, false));
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // A failed icon load still shares the page, only without a
                                // thumbnail.
                                goShare(activity, shareMap, null);
                            }
                        });
                break;
            case SHARE_WAY_MINI_GAME:
                // toString throws NullPointerException when imageUrl is absent, before any loading
                // starts.
                final String imageUrl = shareMap.get("imageUrl").toString();

                // getShareMiniGameBitmap substitutes a bundled image when loading fails and calls
                // onSuccess either way, so it never calls onFailure.
                getShareMiniGameBitmap(imageUrl, new RequestCallback() {
                    @Override
                    public void onSuccess(HashMap map) {
                        Bitmap bitmap = (Bitmap) map.get("bitmap");

                        shareMiniGame(shareMap, bitmap);
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {

                    }
                });

                break;
            // Unknown content types send nothing, and the stored listener stays set until some
            // later response arrives.
            default:
                break;
        }
    }

    /**
     * Always targets a chat session, whatever sharePlat is. The path appends the logged-in user's
     * id as a shareUserId query parameter.
     */
    public void shareMiniGame(HashMap shareMap, Bitmap bitmap){
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = shareMap.get("wxAppId").toString();
        miniProgramObj.path = "?shareUserId="+RequestHelper.getLoginInfoValue("userId");
        WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObj);
        mediaMessage.title = shareMap.get("title").toString();
        mediaMessage.description = shareMap.get("description").toString();

        mediaMessage.thumbData = compressMiniGameBitmap(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Produces "miniProgram" followed by the current time in ms, which gives each request a
        // distinct tag.
        req.transaction = buildTransaction("miniProgram");
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WeiXinSdkManager.getInstance().getWXApi().sendReq(req);
    }

    /**
     * A null type yields the bare millisecond timestamp.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private byte[] compressMiniGameBitmap(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts from JPEG at quality 100, so unlike bmpToByteArray this thumbnail is never PNG.
        // For example, a 50 KB result is re-encoded at 90, then 80 and so on, until it fits or
        // quality 10 is reached.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        compressAsJpegWhileOver32KB(bitmap, baos);
        return baos.toByteArray();
    }

    /**
     * While output holds more than 32 KB, encodes bmp into it again as JPEG at quality 90, 80 and
     * so on; it stops at quality 10 even if the data is still larger, so there are at most nine
     * attempts.
     */
    private static void compressAsJpegWhileOver32KB(Bitmap bmp, ByteArrayOutputStream output) {
        int quality = 100;
        // Example: a 40 KB first encoding is cleared and redone at 90. If that comes to 30 KB, the
        // loop stops with quality 90 kept.
        while (output.size() > 32 * 1024 && quality != 10) {
            // reset drops the earlier bytes, so output holds only the latest attempt.
            output.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
    }

    private void getShareMiniGameBitmap(String imageUrl, final RequestCallback callback){
        Glide.with(AppConstants.Core.getInstance().getApplication())
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Glide's bitmap is passed on as is; nothing here copies or recycles it.
                        callback.onSuccess(new HashMapBuilder()
                                .put("bitmap", resource)
                                .build());
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Falls back to a bundled mipmap image so the mini-game share still goes
                        // out with a thumbnail.
                        Bitmap bitmap = BitmapFactory.decodeResource(AppConstants.Core.getInstance().getApplication().getResources(), com.beeplaying.landlord.wxapi.R.mipmap.img_mini_game);
                        callback.onSuccess(new HashMapBuilder()
                                .put("bitmap", bitmap)
                                .build());
                    }
                });
    }

    /**
     * When needRecycle is true the caller must not use bmp afterwards. A PNG over 32 KB gives way
     * to JPEG through compressAsJpegWhileOver32KB.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument here. Size is only reduced if
        // the JPEG loop kicks in.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        compressAsJpegWhileOver32KB(bmp, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken before close. Closing a ByteArrayOutputStream does nothing, so the
        // catch only satisfies the declared exception.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void goShare(Activity activity,HashMap shareData,byte[] iconBytes){
        //创建初始化WXWebpageObject
        WXWebpageObject webObject = new WXWebpageObject();
        // A missing key turns into the text "null" through String.valueOf instead of throwing.
        webObject.webpageUrl = String.valueOf(shareData.get("contentUrl"));
        WXMediaMessage msg = new WXMediaMessage(webObject);
        msg.title = String.valueOf(shareData.get("title"));
        msg.description = String.valueOf(shareData.get("contentText"));
        // iconBytes is null only when the icon failed to load, and then thumbData stays unset.
        if (iconBytes!=null)
            msg.thumbData = iconBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        //分享到哪个平台
        int sharePlat = (int)shareData.get("sharePlat");
        // PLAT_WX means a friend chat; any other value goes to the timeline.
        if (sharePlat == PLAT_WX){
            //分享到好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        else {
            //分享到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        WeiXinSdkManager.getInstance().getWXApi().sendReq(req);

        // Stamped after sendReq returns. onResp's 3-second check measures from here.
        startTimestamp = System.currentTimeMillis();
    }

    /**
     * Called by WeiXinSdkManager.onResp for send-message and mini-program responses. Returns
     * quietly when no listener is pending, for example when a response repeats after the first one
     * cleared it.
     */
    public void onResp(BaseResp resp) {
        //分享结果回调
        if (shareListener ==null){
            return;
        }

        switch (resp.errCode){
            // Whole seconds by integer division: 2999 ms gives 2 and reports an error, while 3000
            // ms gives 3 and reports success.
            case BaseResp.ErrCode.ERR_OK:
                //回调距发起分享不足3秒时视为分享失败
                if ( (System.currentTimeMillis() - startTimestamp) / 1000 >= 3 )
                    shareListener.shareSuccess();
                else
                    shareListener.shareError("分享失败");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //分享被取消
                shareListener.shareCancel();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //分享被拒绝
                shareListener.shareError("分享授权失败");
                break;
            default:
                shareListener.shareError("分享失败");
                break;
        }
        // Cleared after every handled response, so each share yields at most one listener
        // callback.
        shareListener =null;
    }
}
