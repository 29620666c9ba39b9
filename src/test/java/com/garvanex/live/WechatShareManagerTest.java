package com.garvanex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.garvanex.rest.entity.LiveLesson;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowWXApiImplComm.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatShareManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WechatShareManager manager;

    @Before
    public void standInWeChat() {
        TestSupport.installWeChat();
        // Nulls the static mInstance reflectively so getInstance builds a new manager instead of
        // returning one left over from an earlier test.
        ReflectionHelpers.setStaticField(WechatShareManager.class, "mInstance", null);
        manager = WechatShareManager.getInstance(app);
    }

    /** The message that left for WeChat through the SDK. */
    static SendMessageToWX.Req sent(Application app) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // getNextStartedActivity removes the intent from Robolectric's queue, so successive calls
        // read successive messages. With nothing started it returns null.
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        return req;
    }

    @Test
    public void textSharesLeaveWithTheSceneAsked() {
        assertTrue(manager.isWeixinAvilible());
        // share(String) takes no scene; the test expects text going to the chat scene.
        manager.share("code-1");
        SendMessageToWX.Req req = sent(app);
        assertEquals(WechatShareManager.WECHAT_SHARE_TYPE_TALK, req.scene);
        assertEquals("code-1", ((WXTextObject) req.message.mediaObject).text);

        manager.shareByWebchat(manager.getShareContentText("hi"), WechatShareManager.WECHAT_SHARE_TYPE_FRENDS);
        req = sent(app);
        assertEquals(WechatShareManager.WECHAT_SHARE_TYPE_FRENDS, req.scene);
        assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
        // Text shares get a transaction id that begins with textshare.
        assertTrue(req.transaction.startsWith("textshare"));

        manager.shareByWebchat(manager.getShareContentText("bye"), WechatShareManager.WECHAT_SHARE_TYPE_TALK);
        assertEquals("bye", ((WXTextObject) sent(app).message.mediaObject).text);
    }

    @Test
    public void pictureWebPageAndVideoSharesCarryTheirContentAndThumb() {
        // A mipmap resource id becomes a WXImageObject that also gets a thumbnail.
        manager.shareByWebchat(manager.getShareContentPicture(R.mipmap.online_s), WechatShareManager.WECHAT_SHARE_TYPE_TALK);
        SendMessageToWX.Req req = sent(app);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertNotNull(req.message.thumbData);

        // The web page share takes title, description, URL and a drawable resource for its
        // thumbnail; any drawable the resources can load will do, so a platform one is used.
        manager.shareByWebchat(manager.getShareContentWebpag("T", "C", "https://page.example/",
                        com.android.internal.R.drawable.default_wallpaper),
                WechatShareManager.WECHAT_SHARE_TYPE_FRENDS);
        req = sent(app);
        assertEquals("https://page.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals("C", req.message.description);
        assertEquals(WechatShareManager.WECHAT_SHARE_TYPE_FRENDS, req.scene);

        manager.shareByWebchat(manager.getShareContentVideo("https://video.example/v.mp4"), WechatShareManager.WECHAT_SHARE_TYPE_TALK);
        req = sent(app);
        // A video share carries only the URL, yet still gets a thumbnail.
        assertEquals("https://video.example/v.mp4", ((WXVideoObject) req.message.mediaObject).videoUrl);
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void miniProgramShareOpensTheLessonAndAuthLoginAsksForTheProfile() {
        // Only id, name and description are filled in. The id ends up in the mini-program page
        // path, and the name ends up as the message title.
        LiveLesson lesson = new Gson().fromJson("{\"id\":42,\"name\":\"N\",\"description\":\"D\"}", LiveLesson.class);
        // a cover the size of the player's page on a phone, with a photo's grain
        Bitmap cover = Bitmap.createBitmap(400, 225, Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the pixels, and so the compressed thumbnail, the same on every run.
        Random grain = new Random(1);
        for (int x = 0; x < 400; x++) {
            // Blue gets x/2 plus noise, while red and green get only the noise of 0 to 7 per
            // channel. For example, x=399 with noise 7 gives blue 199+7=206, so no channel carries
            // into the next.
            for (int y = 0; y < 225; y++) cover.setPixel(x, y, 0xff402000 + x / 2 + grain.nextInt(8) * 0x10101);
        }
        manager.shareToWXapp(lesson, new BitmapDrawable(app.getResources(), cover));
        SendMessageToWX.Req req = sent(app);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        // the SDK marks the page .html and the user name @app
        assertTrue(mini.path, mini.path.matches("/pages/course/detail(\\.html)?\\?id=42"));
        assertTrue(mini.userName.startsWith(WechatShareManager.WXAPP_ID));
        assertEquals("N", req.message.title);
        assertNotNull(req.message.thumbData);

        // Login sends a SendAuth request, read back here through the Bundle constructor; it asks
        // for the user-info scope with state "none".
        manager.authLogin();
        SendAuth.Req auth = new SendAuth.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals("snsapi_userinfo", auth.scope);
        assertEquals("none", auth.state);
    }
}
