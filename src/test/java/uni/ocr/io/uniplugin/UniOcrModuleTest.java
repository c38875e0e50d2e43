/*
 * Robolectric tests drive UniOcrModule the way the JS host would. A module is bound to a host
 * Activity through attach, and a JS method is called with a callback that appends to answers. The
 * test then feeds the module the permission and activity results the host would forward. The
 * checks cover license setup across the three config classes and the kernel init and release
 * codes, set through reflection. For each screen-opening method they cover the permission request,
 * the denied and granted paths, and the callback's answer on success, on cancel and on an unknown
 * request code.
 */
package uni.ocr.io.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestHost.CAMERA_AND_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.telnero.RecognitionTest;
import com.telnero.SIDCard.SIDCardAPI;
import com.telnero.activity.VinCameraActivity;
import com.telnero.activity.VinRecogActivity;
import com.telnero.activity.VinScanActivity;
import com.telnero.idcard.activity.IdcardCameraActivity;
import com.telnero.idcard.activity.IdcardRecogActivity;
import com.telnero.idcard.activity.IdcardScanActivity;
import com.telnero.idcard.utils.IdcardConfig;
import com.telnero.plate.PlateAPI;
import com.telnero.plate.PlateOcrApi;
import com.telnero.plate.PlateScanActivity;
import com.telnero.utils.PlateInfoConfig;
import com.telnero.utils.VinConfig;
import com.telnero.vin.VinOcrApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class UniOcrModuleTest {
    /**
     * Recognition text handed back by the VIN screens in the test's result intent; VIN_ANSWER is
     * the map the callback must then carry, with the part after the prefix as vinResult.
     */
    private static final String VIN = "OCR:LSVAU2180N2183294";
    private static final Map<String, String> VIN_ANSWER = Map.of("vinResult", "LSVAU2180N2183294", "vinRule", "0", "errocode", "0");
    /**
     * Collects every value the module passes to its callbacks, in call order; JUnit makes a new
     * test object per test, so each test starts with it empty.
     */
    private final List<Object> answers = new ArrayList<>();

    /** A JS method, the permission request code it uses, the screen it opens and what that screen answers. */
    record Call(BiConsumer<UniOcrModule, JSCallback> method, int requestCode, Class<? extends Activity> screen,
                String text, Map<String, String> answer, String... paths) {
    }

    /**
     * Binds a fresh module to host, so its permission requests and started screens are recorded on
     * that Activity's shadow.
     */
    private static UniOcrModule attach(Activity host) {
        UniOcrModule module = new UniOcrModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        return module;
    }

    /**
     * fluentPut returns the same object, so callers chain further options onto it.
     */
    private static JSONObject json(String key, Object value) {
        return new JSONObject().fluentPut(key, value);
    }

    @Test
    public void initLicenseFileNamesOneLicenceForAll() {
        // isImportScan is sent as the number 1 and must come out as the boolean flag true on
        // VinConfig.
        attach(TestHost.host()).initLicenseFile(json("authCode", "demo").fluentPut("isImportScan", 1), answers::add);
        // The single authCode sets the same license name, authCode plus .lic, on all three
        // configs.
        assertEquals("initLicenseFile:0", answers.get(0));
        assertEquals(Arrays.asList("demo.lic", "demo.lic", "demo.lic"),
                Arrays.asList(VinConfig.licenseId, PlateInfoConfig.licenseId, IdcardConfig.licenseId));
        assertTrue(VinConfig.isImportScan);
    }

    @Test
    public void initsRunTheKernelsAndReleaseThem() throws Exception {
        Activity host = TestHost.host();
        // stale copies: each init replaces them with its assets, of which this build ships none
        String[] copies = {"demo.lic", "plate_recog.dic", "idcard_recog_moblie.bin"};
        for (String copy : copies) {
            // One byte is enough to make each file exist before the inits run.
            TestHost.write(new File(host.getCacheDir(), copy), new byte[1]);
        }
        // The VIN and plate kernels are released, and the ID card instance's nRet field is set to
        // -10, so all three start the inits from a reset state.
        VinOcrApi.releaseVinKernal();
        PlateOcrApi.releasePlateKernal();
        TestHost.set(SIDCardAPI.getIdcardInstance(), "nRet", -10);
        UniOcrModule module = attach(host);
        JSONObject options = json("authCode", "demo").fluentPut("nAultType", 0);
        module.initVinOcr(options, answers::add);
        module.initPlateOcr(options, answers::add);
        module.initIdCard(options, answers::add);
        // Each init answers once, in call order: the VIN and plate inits answer an empty string
        // and the ID card init a map with code -3.
        assertEquals(Arrays.asList("", "", Map.of("code", -3)), answers);
        for (String copy : copies) {
            assertFalse(new File(host.getCacheDir(), copy).exists());
        }

        // nRet is set to 0 first so the release has a value to change; afterwards both init codes
        // read -10.
        TestHost.set(VinOcrApi.class, "nRet", 0);
        module.uninitVinOcr(options, answers::add);
        assertEquals(-10, VinOcrApi.getVinInitCode());
        TestHost.set(PlateAPI.getPlateInstance(), "nRet", 0);
        module.releasePlateOcr();
        assertEquals(-10, PlateAPI.getPlateInstance().getPlateInitCode());
    }

    @Test
    public void screensOpenAfterPermissionAndAnswerTheCallback() throws Exception {
        TestHost.set(VinOcrApi.class, "nRet", 0);
        TestHost.set(PlateAPI.getPlateInstance(), "nRet", 0);
        TestHost.set(SIDCardAPI.getIdcardInstance(), "nRet", 0);
        PlateInfoConfig.isSaveImage = true;
        Activity apps = TestHost.host();
        // Apps that answer the pick and capture intents are installed so those intents resolve on
        // the host.
        TestHost.installApp(apps, Intent.ACTION_PICK, "image/*");
        TestHost.installApp(apps, MediaStore.ACTION_IMAGE_CAPTURE, null);
        JSONObject tailor = json("needTailor", "1");
        String card = RecognitionTest.CARD_TEXT;
        Map<String, String> cardAnswer = RecognitionTest.CARD;
        Call[] calls = {
                new Call((m, c) -> m.showVinCamera(tailor, c), 102, VinScanActivity.class, VIN, VIN_ANSWER, "vinAreaPath", "vinThumbPath"),
                new Call((m, c) -> m.showVinAlbum(tailor, c), 103, VinRecogActivity.class, VIN, VIN_ANSWER, "vinAreaPath", "vinThumbPath"),
                new Call((m, c) -> m.showVinSystem(tailor, c), 104, VinCameraActivity.class, VIN, VIN_ANSWER, "vinAreaPath", "vinThumbPath"),
                new Call((m, c) -> m.showPlateCamera(tailor, c), 202, PlateScanActivity.class, "OCR:京A12345|蓝",
                        Map.of("recogResult", "{\"plateNumber\":\"京A12345\",\"plateColor\":\"蓝\"}"), "AreaPath", "ThumbPath"),
                new Call((m, c) -> m.scanIdCardRecog(c), 302, IdcardScanActivity.class, card, cardAnswer, "headPath", "cropPath", "imagePath"),
                new Call((m, c) -> m.cameraIdCardRecog(c), 304, IdcardCameraActivity.class, card, cardAnswer, "headPath", "cropPath", "imagePath"),
                new Call((m, c) -> m.importIdCardRecog(tailor, c), 305, IdcardRecogActivity.class, card, cardAnswer, "headPath", "cropPath", "imagePath"),
        };
        for (Call call : calls) {
            // First round: a host with no permissions granted, so the JS method must ask for them
            // under the call's request code before opening anything.
            Activity host = TestHost.host();
            UniOcrModule module = attach(host);
            call.method.accept(module, answers::add);
            PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
            assertEquals(call.requestCode, request.requestCode);
            int toasts = ShadowToast.shownToastCount();
            // -1 is PERMISSION_DENIED for both permissions: the module shows one toast, and the
            // latest started intent names no component, so the screen was not opened.
            module.onRequestPermissionsResult(call.requestCode, request.requestedPermissions, new int[]{-1, -1});
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertNull(shadowOf(host).peekNextStartedActivityForResult().intent.getComponent());
            // 0 is PERMISSION_GRANTED; the same request code now opens the call's screen.
            module.onRequestPermissionsResult(call.requestCode, request.requestedPermissions, new int[]{0, 0});
            assertEquals(call.screen.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());

            // Second round: a host that already holds camera and storage permission, where the
            // method opens the screen at once with no request.
            host = TestHost.host(CAMERA_AND_STORAGE);
            module = attach(host);
            answers.clear();
            call.method.accept(module, answers::add);
            IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(call.screen.getName(), started.intent.getComponent().getClassName());
            // The result carries the call's recognition text; its request code is taken from the
            // started intent rather than assumed.
            module.onActivityResult(started.requestCode, Activity.RESULT_OK, TestHost.recognize(call.screen, call.text));
            Map<?, ?> answer = (Map<?, ?>) answers.get(0);
            // The answer must hold exactly the expected keys plus one key per image path, with
            // each expected value matching and each path naming a non-empty file.
            Set<String> keys = new HashSet<>(call.answer.keySet());
            keys.addAll(Arrays.asList(call.paths));
            assertEquals(keys, answer.keySet());
            call.answer.forEach((key, value) -> assertEquals(value, answer.get(key)));
            for (String path : call.paths) {
                assertTrue(new File((String) answer.get(path)).length() > 0);
            }

            // A cancel appends the fixed message map as the second answer.
            module.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
            assertEquals(Map.of("result", "用户点击了返回"), answers.get(1));
            // Request code 7 belongs to none of the calls, so it appends nothing and the count
            // stays at 2.
            module.onActivityResult(7, Activity.RESULT_OK, null);
            assertEquals(2, answers.size());
        }
        // isImportCrop is still true after an unrelated result that follows the needTailor "1"
        // calls, and a needTailor "0" call then turns it false.
        attach(TestHost.host()).onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(VinConfig.isImportCrop);
        attach(TestHost.host()).showVinSystem(json("needTailor", "0"), answers::add);
        assertFalse(VinConfig.isImportCrop);
    }
}
