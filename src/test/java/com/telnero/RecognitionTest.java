/*
 * Robolectric tests run the VIN and ID card screens on images that carry the expected text, which
 * the test host puts in a JPEG comment or an NV21 frame. Each test sets a kernel wrapper's init
 * state by reflection, so the screens start either past or behind the licence check.
 * TestHost.recognize then feeds each screen from the camera, the system camera app or the album,
 * and returns its result Intent.
 */
package com.telnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.TestHost.recognize;
import static testing.TestHost.shownText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.telnero.SIDCard.SIDCardAPI;
import com.telnero.activity.VinCameraActivity;
import com.telnero.activity.VinRecogActivity;
import com.telnero.activity.VinScanActivity;
import com.telnero.idcard.activity.IdcardCameraActivity;
import com.telnero.idcard.activity.IdcardRecogActivity;
import com.telnero.idcard.activity.IdcardScanActivity;
import com.telnero.idcard.utils.IdcardConfig;
import com.telnero.model.VinKeyDatas;
import com.telnero.vin.VinOcrApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /**
     * The fields expected in resultHash for CARD_TEXT: each |-separated value after the prefix,
     * under its field name, six in all.
     */
    public static final Map<String, String> CARD = Map.of("姓名", "张三", "性别", "男", "民族", "汉",
            "出生", "1990-01-01", "住址", "北京市东城区", "公民身份号码", "110101199001011234");
    public static final String CARD_TEXT = "OCR:张三|男|汉|1990-01-01|北京市东城区|110101199001011234";
    private Activity host;

    @Before
    public void installApps() throws Exception {
        host = TestHost.host();
        // The album and system camera screens start outside apps, so these installed answerers let
        // those intents resolve.
        TestHost.installApp(host, Intent.ACTION_PICK, "image/*");
        TestHost.installApp(host, MediaStore.ACTION_IMAGE_CAPTURE, null);
    }

    @Test
    public void kernelsRefuseWithoutAKey() throws Exception {
        // Release resets nRet to -10 so init runs again; the kernel refuses demo.lic with -3, and
        // the version then stays empty.
        VinOcrApi.releaseVinKernal();
        assertEquals(-3, VinOcrApi.initVinKernal(host, "demo.lic"));
        assertEquals("", VinOcrApi.getVinVersion());
        IdcardConfig.licenseId = "demo.lic";
        // SIDCard's nRet is reset by reflection, and licenseId is set before its init.
        TestHost.set(SIDCardAPI.getIdcardInstance(), "nRet", -10);
        assertEquals(-3, SIDCardAPI.getIdcardInstance().initIdcardKernal(host));
        // Each screen shows the failure code together with getErrorInfo's text for -3, and stays
        // open.
        for (Class<? extends Activity> screen : new Class[]{VinScanActivity.class, IdcardRecogActivity.class}) {
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            assertEquals("OCR核心激活失败:-3\r\n错误信息：授权文件无效", shownText(shown));
            assertTrue(!shown.isFinishing());
        }
    }

    @Test
    public void vinFromFramesAlbumAndSystemCamera() throws Exception {
        // nRet set to 0 puts the VIN screens past the init check without a real licence.
        TestHost.set(VinOcrApi.class, "nRet", 0);
        for (Class<? extends Activity> screen : new Class[]{VinScanActivity.class, VinRecogActivity.class, VinCameraActivity.class}) {
            Intent result = recognize(screen, "OCR:LSVAU2180N2183294");
            assertEquals("LSVAU2180N2183294", result.getStringExtra("vinResult"));
            assertEquals(0, result.getIntExtra("recogCode", -1));
            // The rule extra reads 0 for this VIN.
            assertEquals(0, result.getIntExtra(VinKeyDatas.RECOG_RESULT_RULE, -1));
            // The saved thumbnail and the source image must both decode as bitmaps, whether the
            // source was a frame or a file.
            assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("vinThumbPath")));
            assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("vinAreaPath")));
        }
    }

    @Test
    public void idCardFromFramesSystemCameraAndAlbum() throws Exception {
        TestHost.set(SIDCardAPI.getIdcardInstance(), "nRet", 0);
        for (Class<? extends Activity> screen : new Class[]{IdcardScanActivity.class, IdcardCameraActivity.class, IdcardRecogActivity.class}) {
            Intent result = recognize(screen, CARD_TEXT);
            assertEquals(0, result.getIntExtra("recogCode", -1));
            assertEquals(CARD, result.getSerializableExtra("resultHash"));
            for (String image : new String[]{"headPath", "cropPath", "imagePath"}) {
                assertNotNull(BitmapFactory.decodeFile(result.getStringExtra(image)));
            }
        }
        // Null text gives an image with nothing to read, so the code is -2 and the map is empty,
        // since getResult fills it only on code 0.
        Intent none = recognize(IdcardRecogActivity.class, null);
        assertEquals(-2, none.getIntExtra("recogCode", 0));
        assertTrue(((Map<?, ?>) none.getSerializableExtra("resultHash")).isEmpty());
    }
}
