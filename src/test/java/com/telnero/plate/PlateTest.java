/*
 * Robolectric tests for the plate screens: the licence check, album recognition through
 * PlateRecogActivity and frame-by-frame scanning through PlateScanActivity. Every test starts with
 * PlateOcrApi.initPlateKernal on the demo licence, which the gate test shows returning -3. Tests
 * that recognise call behindGate to force PlateAPI's nRet to 0 first.
 */
package com.telnero.plate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestHost.await;
import static testing.TestHost.frame;
import static testing.TestHost.jpeg;
import static testing.TestHost.picked;
import static testing.TestHost.shownText;
import static testing.TestHost.write;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.telnero.utils.PlateInfoConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class PlateTest {
    private Activity host;

    @Before
    public void initKernel() throws Exception {
        host = TestHost.host();
        TestHost.installApp(host, Intent.ACTION_PICK, "image/*");
        // Runs before every test, so each one starts in the state that init leaves with this
        // licence.
        PlateOcrApi.initPlateKernal(host, "demo.lic");
    }

    private static void behindGate() throws Exception {
        // Sets PlateAPI's init code to 0 by reflection, so the screens treat the kernel as
        // started.
        TestHost.set(PlateAPI.getPlateInstance(), "nRet", 0);
    }

    /** PlateRecogActivity's answer for a picked image. */
    private Intent recogFromAlbum(byte[] image) throws Exception {
        // The album screen opens the picker as soon as it is created, and the test answers that
        // request.
        PlateRecogActivity screen = Robolectric.buildActivity(PlateRecogActivity.class).setup().get();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // nanoTime makes each file name unique, so two picks in one test do not overwrite each
        // other.
        File file = write(new File(host.getCacheDir(), "car" + System.nanoTime() + ".jpg"), image);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked(file)));
        // The screen may finish off the main thread, so await idles the looper until it is
        // finishing.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void refusedLicenceKeepsRecognitionBehindTheGate() {
        // A repeated init with the same licence still returns -3, and the version stays empty.
        assertEquals(-3, PlateOcrApi.initPlateKernal(host, "demo.lic"));
        assertEquals("", PlateOcrApi.getPlateVersion());
        for (Class<? extends Activity> screen : new Class[]{PlateRecogActivity.class, PlateScanActivity.class}) {
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            assertEquals("OCR核心激活失败:-3\r\n错误信息：授权文件无效", shownText(shown));
            // Behind the gate, neither screen starts the picker or any other activity.
            assertNull(shadowOf(shown).getNextStartedActivity());
        }
    }

    @Test
    public void albumImageGivesItsPlate() throws Exception {
        behindGate();
        // With isSaveImage set, imgSamllPath must name a saved thumbnail that decodes.
        PlateInfoConfig.isSaveImage = true;
        Intent result = recogFromAlbum(jpeg("OCR:京A12345|蓝"));
        assertEquals("{\"plateNumber\":\"京A12345\",\"plateColor\":\"蓝\"}", result.getStringExtra("result"));
        assertEquals(0, result.getIntExtra("recogCode", -1));
        assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("imgSamllPath")));

        // A plain grey image gives code -2, and the JSON then holds only a plateNumber message.
        result = recogFromAlbum(jpeg(null));
        assertEquals("{\"plateNumber\":\"识别失败,图像中未发现车牌 errocode = -2\"}", result.getStringExtra("result"));
        assertEquals(-2, result.getIntExtra("recogCode", 0));
    }

    @Test
    public void scanReturnsTheFirstFrameWithAPlate() throws Exception {
        behindGate();
        PlateInfoConfig.isSaveImage = true;
        PlateScanActivity screen = Robolectric.buildActivity(PlateScanActivity.class).setup().get();
        Camera camera = (Camera) TestHost.field(screen, "camera");
        // A frame without text holds no plate, so the screen keeps scanning.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(screen.isFinishing());
        // The first frame with a plate finishes the screen and releases its camera.
        shadowOf(camera).invokePreviewCallback(frame("OCR:京A12345|蓝"));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(camera).isReleased());

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("{\"plateNumber\":\"京A12345\",\"plateColor\":\"蓝\"}", result.getStringExtra("result"));
        assertEquals(0, result.getIntExtra("recogCode", -1));
        // imgAreaPath is the recognised frame saved as an image that decodes.
        assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("imgAreaPath")));
        assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("imgSamllPath")));
    }
}
