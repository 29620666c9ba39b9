/*
 * Singleton wrapper around the WeChat open SDK that sends text, picture, web page, video and
 * mini-program messages, plus login authorization requests. The constructor creates the IWXAPI,
 * registers the app id, and registers a broadcast receiver that re-registers the app on a refresh
 * broadcast; unRegReceiver removes that receiver. Callers build a ShareContent with a
 * getShareContent* factory and pass it to shareByWebchat, which switches on its share way to a
 * private builder. Each builder fills a WXMediaMessage, tags the request with a prefix plus
 * timestamp, uses the flag as the scene and calls sendReq. Thumbnails are 150x150 PNG, except the
 * mini-program thumbnail, which is JPEG.
 */
package com.garvanex.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garvanex.rest.entity.LiveLesson;

import java.io.ByteArrayOutputStream;

//微信分享类
public class WechatShareManager {
    private static WechatShareManager mInstance = null;

    /**
     * Used to create and register the IWXAPI here, and as PayReq.appId in WebBaseActivity.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Sent as the mini program's userName in shareToWXapp.
     */
    public static final String WXAPP_ID = "YOUR_MINI_PROGRAM_ID";//微信应用的id

    //单例
    public static WechatShareManager getInstance(Context context){
        // The context from the first call is kept for the instance's whole life; contexts passed
        // on later calls are ignored.
        if (mInstance==null){
            mInstance =new WechatShareManager(context);
        }
        return  mInstance;
    }


    //分享类型
    public static final int WECHAT_SHARE_WAY_TEXT = 1;    //分享文字
    /**
     * These codes are what getShareWay returns and what shareByWebchat switches on. Any other
     * value sends nothing.
     */
    public static final int WECHAT_SHARE_WAY_PICTURE = 2; //分享图片
    public static final int WECHAT_SHARE_WAY_WEBPAGE = 3; //分享网页路由
    public static final int WECHAT_SHARE_WAY_VIDEO = 4;   //分享视频

    //对话类型
    public static final int WECHAT_SHARE_TYPE_TALK = SendMessageToWX.Req.WXSceneSession;//会话
    /**
     * These scene values are passed as flag to shareByWebchat and copied into req.scene.
     */
    public static final int WECHAT_SHARE_TYPE_FRENDS = SendMessageToWX.Req.WXSceneTimeline;//朋友圈

    //压缩图片尺寸
    private static final int THUMB_SIZE = 150;

    //微信通信的api
    private IWXAPI mWXApi;
    /**
     * Used to decode resources and show toasts; it is the first getInstance caller's context.
     */
    private Context mContext;
    /**
     * Each getShareContent* builds a new object from its arguments and keeps the last one.
     */
    private ShareContent mShareContentText;
    private ShareContent mShareContentPicture;
    private ShareContent mShareContentWebpag;
    private ShareContent mShareContentVideo;
    private WechatShareManager(Context context){
        this.mContext = context;
        initWechatShare(context);
    }

    /**
     * Kept in a field so unRegReceiver can unregister it later.
     */
    private BroadcastReceiver receiver;
    //初始化微信sdk:注册一个新的广播接受器接受应用程序接口接口刷新请求
    private void initWechatShare(Context context){
        if (mWXApi == null){
            mWXApi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID,true);
        }
        mWXApi.registerApp(WECHAT_APP_ID);

        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-registers the app id every time the refresh broadcast arrives.
                mWXApi.registerApp(WECHAT_APP_ID);
            }
        };

        // Registered on the context given to getInstance. unRegReceiver needs that same context,
        // because unregistering an unknown receiver throws, and that exception is only caught and
        // printed.
        context.registerReceiver(receiver,new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
    public void unRegReceiver(Context context){
        // receiver is not cleared, so a second call tries again and its exception is caught.
        if (receiver==null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //分享的接口
    public void shareByWebchat(ShareContent content, int flag){
        // content must be non-null. The flag goes unchanged into the request scene.
        switch (content.getShareWay()){
            case WECHAT_SHARE_WAY_TEXT:
                shareText(content,flag);
                break;
            case WECHAT_SHARE_WAY_PICTURE:
                sharePicture(content,flag);
                break;
            case WECHAT_SHARE_WAY_WEBPAGE:
                shareWebPage(content,flag);
                break;
            case WECHAT_SHARE_WAY_VIDEO:
                shareVideo(content,flag);
                break;

        }
    }

    //分享文本
    public void share(String code){
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        // Unlike shareText, this always targets the chat session scene and uses a bare timestamp
        // as the transaction.
        textObj.text = code;
        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = code;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction ="" + System.currentTimeMillis();
        req.message= msg;
        req.scene = WechatShareManager.WECHAT_SHARE_TYPE_TALK;
        mWXApi.sendReq(req);
    }

    //分享微信应用
    public void shareToWXapp(LiveLesson liveLesson,Drawable drawable){
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = "file:///android_asset/www/index.html#";
        // Targets the released mini program; webpageUrl is the fallback for clients that cannot
        // open mini programs.
        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObject.userName = WechatShareManager.WXAPP_ID;
        // Example: lesson id 42 gives the path /pages/course/detail?id=42.
        miniProgramObject.path = "/pages/course/detail?id=" + liveLesson.getId();
        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = liveLesson.getName();
        msg.description = liveLesson.getDescription();
        // A null drawable leaves thumbData null, so the message is sent without a thumbnail.
        msg.thumbData = getThumb(drawable);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = WechatShareManager.WECHAT_SHARE_TYPE_TALK;
        mWXApi.sendReq(req);
    }

    private byte[] getThumb(Drawable drawable){
        // The bitmap is drawn at the drawable's intrinsic size and encoded as JPEG at quality 100.
        if (drawable == null) return null;
        Bitmap bitmap = DrawableToBitmap(drawable);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private Bitmap DrawableToBitmap( Drawable drawable) {
        // 取 drawable 的长宽
        int bw = drawable.getIntrinsicWidth();
        int bh = drawable.getIntrinsicHeight();
        // 颜色格式
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, config);

        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bw, bh);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;

    }

    //是否安装了微信
    public boolean isWeixinAvilible(){
        // Returns false when the api was never created; otherwise asks the SDK whether the client
        // is installed.
        if (mWXApi==null) return false;
        return mWXApi.isWXAppInstalled();
    }

    /**
     * 微信授权登录
     */
    public void authLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the userinfo scope with a fixed state value.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        mWXApi.sendReq(req);
    }

    /*
        获取ShareContent对象
     */
    public ShareContent getShareContentText(String text){
        mShareContentText = new ShareContentText(text);
        return mShareContentText;
    }

    public ShareContent getShareContentPicture(int pictureResource){
        mShareContentPicture = new ShareContentPicture(pictureResource);
        return mShareContentPicture;
    }

    public ShareContent getShareContentWebpag(String title, String content, String url,
                                              int pictureResource){
        mShareContentWebpag = new ShareContentWebpage(title, content, url, pictureResource);
        return mShareContentWebpag;
    }

    public ShareContent getShareContentVideo(String url){
        mShareContentVideo= new ShareContentVideo(url);
        return mShareContentVideo;
    }

    /*
        下边是处理4种分享类型的方法
     */
    private void shareText(ShareContent content,int flag){
        // Text is used both as the object's text and as the message description.
        String text = content.getContent();
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare");
        req.message = msg;
        req.scene = flag;
        mWXApi.sendReq(req);
    }

    private void sharePicture(ShareContent content,int flag){
        // The full-size bitmap goes into the image object. Then a 150x150 thumbnail is made and
        // the source is recycled.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), content.getPictureResource());
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The thumbnail is scaled to a square regardless of aspect ratio. For example, a 600x300
        // image shrinks width by 4 and height by 2.
        Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumBmp,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = flag;
        mWXApi.sendReq(req);
    }

    private void shareWebPage(ShareContent content,int flag){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getURL();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.getTitle();//标题
        msg.description = content.getContent();//描述
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                content.getPictureResource());//获得图片资源
        // A missing image only shows a toast; the page is still shared, without a thumbnail.
        if (bmp == null){
            Toast.makeText(mContext,"图片不能为空",Toast.LENGTH_SHORT).show();
        } else {
            Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = bmpToByteArray(thumBmp,true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;
        mWXApi.sendReq(req);

    }

    private void shareVideo(ShareContent content, int flag){
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = content.getURL();//视频地址
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = content.getTitle();//标题
        msg.description = content.getContent();//描述
        // The thumbnail always comes from the fixed resource online_s, not from the content's
        // picture resource.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.online_s);
        Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = flag;
        mWXApi.sendReq(req);
    }

    /**
     * Base for share payloads. Each subclass fills only the fields its constructor takes and
     * returns null or -1 for the rest.
     */
    private abstract class ShareContent{
        protected abstract String getContent();
        protected abstract int getPictureResource();
        protected abstract int getShareWay();
        protected abstract String getTitle();
        protected abstract String getURL();
    }

    public class ShareContentText extends ShareContent {
        private String content;
        public ShareContentText(String content){
            this.content = content;
        }
        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected int getPictureResource() {
            // -1 marks that this payload has no picture resource.
            return -1;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_TEXT;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }
    }

    public class ShareContentPicture extends  ShareContent {
        private int pictureResource;
        public ShareContentPicture(int pictureResource) {
            this.pictureResource = pictureResource;
        }
        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            return pictureResource;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_PICTURE;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }
    }

    /**
     * Carries only a url, so shareVideo sends a null title and description.
     */
    public class ShareContentVideo extends ShareContent{
        private String url;
        public ShareContentVideo(String url){
            this.url = url;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            return -1;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_VIDEO;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return url;
        }
    }

    /**
     * The only payload type that carries all four fields, as shareWebPage reads them all.
     */
    public class ShareContentWebpage extends ShareContent {

        private String title;
        private String content;
        private String url;
        private int pictureResource;
        public ShareContentWebpage(String title,String content,String url,int pictureResource){
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureResource = pictureResource;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected int getPictureResource() {
            return pictureResource;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_WEBPAGE;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getURL() {
            return url;
        }
    }

    /*
        一些需要用到的工具方法
     */

    //构造transaction字符串
    private String buildTransaction(final String type){
        // Example: type webpage at time 12345 gives webpage12345, and a null type gives just
        // 12345.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // bitmap转成byte数组，并且进行压缩
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes losslessly as PNG, so the quality argument of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100,baos);
        // The bitmap is recycled only after compress has written its bytes to the stream. When
        // needRecycle is true, callers must not use bmp afterwards.
        if (needRecycle) bmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
