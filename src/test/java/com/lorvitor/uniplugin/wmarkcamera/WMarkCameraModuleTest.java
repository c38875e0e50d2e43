/*
 * Robolectric tests drive WMarkCameraModule the way the JS host would, passing answers::add as
 * every callback so that answers collects each reply in order. A typical test calls a module
 * method, answers its permission request and builds the screen the host was asked to start. It
 * then drives that screen and hands its result back through onActivityResult. A photo passes when
 * it is a JPEG with pixels far from the plain grey test picture.
 */
package com.lorvitor.uniplugin.wmarkcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestHost.CAMERA_AND_STORAGE;
import static testing.TestHost.await;
import static testing.TestHost.field;
import static testing.TestHost.jpeg;
import static testing.TestHost.picked;
import static testing.TestHost.write;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvitor.uniplugin.wmarkcamera.activity.TakePictureActivity;
import com.lorvitor.uniplugin.wmarkcamera.activity.TestActivity;
import com.lorvitor.uniplugin.wmarkcamera.module.WMarkCameraModule;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class WMarkCameraModuleTest {
    /**
     * Replies in the order the module gave them, so a test with several calls reads indices 0, 1
     * and 2.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity host;
    private WMarkCameraModule module;

    @Before
    public void attach() {
        // The device grants all three permissions, yet the module still asks, and
        // answerPermissions supplies the answer it gets.
        host = TestHost.host(CAMERA_AND_STORAGE);
        attach(host);
    }

    /**
     * A new module per call, bound to the given context, so a test can swap an Activity for an
     * application context.
     */
    private void attach(Context context) {
        module = new WMarkCameraModule();
        module.mUniSDKInstance = new UniSDKInstance(context);
    }

    /**
     * Title, content and bottom texts for the watermark; the title is read back from the camera
     * screen.
     */
    private static JSONObject text() {
        JSONObject params = new JSONObject();
        params.put("title", "巡检记录");
        params.put("content", "一号楼");
        params.put("bottom", "2026-12-17");
        return params;
    }

    /** The host hands the module Android's answer: the camera as given, the rest granted. */
    private void answerPermissions(int requestCode, int camera) {
        // Checks that the latest request carries the expected code, 5 for takePicture and 6 for
        // selectPicture here.
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        // Every result starts at 0 (granted) and only the camera slot is set, so -1 denies the
        // camera alone; indexOf requires CAMERA to be among the requested permissions, or the
        // index -1 throws.
        results[Arrays.asList(request.requestedPermissions).indexOf(Manifest.permission.CAMERA)] = camera;
        module.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
    }

    /** A JPEG of the grey test picture with something drawn over it. */
    private static boolean watermarkedJpeg(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Any pixel whose red channel is more than 60 off the test grey of 0x80 (128), so below 68
        // or above 188, counts as drawn over the picture.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Math.abs(Color.red(bitmap.getPixel(x, y)) - 0x80) > 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets 50 ms of main-looper time pass before tapping the shutter, then feeds the camera's
     * stored JPEG callback a plain grey JPEG as the photo.
     */
    private static void shoot(TakePictureActivity screen, Camera camera, int result) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        screen.findViewById(R.id.take_photo_button).performClick();
        ((Camera.PictureCallback) field(camera, "mJpegCallback")).onPictureTaken(jpeg(null), camera);
        // a worker thread saves the photo; the screen is drawn and changed on the main looper
        for (int i = 0; i < 1000 && (Boolean) field(screen, "isTakePhoto"); i++) {
            // At most 1000 rounds of 10 ms, about 10 s, before giving up and checking anyway.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs what the worker posted after isTakePhoto cleared; result is the result
        // layout's expected visibility, VISIBLE after a saved photo and GONE after a failed save.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(result, screen.findViewById(R.id.layout_take_result).getVisibility());
    }

    @Test
    public void takePictureAnswersTheWatermarkedPhoto() throws Exception {
        // Granting request 5 lets the module start TakePictureActivity from the host, which
        // startNext then builds.
        module.takePicture(text(), answers::add);
        answerPermissions(5, 0);
        ActivityController<TakePictureActivity> controller = TestHost.startNext(host, TakePictureActivity.class);
        TakePictureActivity screen = controller.get();
        assertEquals("巡检记录", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        // The first camera is kept so the test can check that pausing released it.
        Camera paused = (Camera) field(screen, "mCamera");
        screen.findViewById(R.id.flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, paused.getParameters().getFlashMode());
        // a pause releases the camera with a shot still out: the reopened one is lit and shoots
        screen.findViewById(R.id.take_photo_button).performClick();
        // Pause then resume releases mCamera and opens a new one, and the torch setting carries
        // over to it.
        controller.pause().resume();
        assertTrue(shadowOf(paused).isReleased());
        Camera camera = (Camera) field(screen, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // A second tap turns the torch off, so the flash button toggles between TORCH and OFF.
        screen.findViewById(R.id.flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // a file where the folder goes: the photo can't be written, and the camera previews again
        File dir = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Cameramark"), new byte[1]);
        shoot(screen, camera, View.GONE);
        assertEquals("照片保存失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(camera).isPreviewing());
        // With the file gone, the next shot can create the folder.
        dir.delete();

        shoot(screen, camera, View.VISIBLE);
        // Cancel on the result view goes back to the shooting layout for a retake.
        screen.findViewById(R.id.icon_cancel).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_take_picture).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_take_result).getVisibility());
        shoot(screen, camera, View.VISIBLE);
        screen.findViewById(R.id.icon_ok).performClick();
        // The screen's result is forwarded under request code 200, as the host would do for this
        // screen.
        module.onActivityResult(200, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(0, answer.getIntValue("code"));
        // The reply's result is the saved photo's path inside DCIM/Camera/Cameramark.
        assertTrue(answer.getString("result").contains("DCIM/Camera/Cameramark"));
        assertTrue(watermarkedJpeg(answer.getString("result")));
    }

    @Test
    public void cancelledCameraAnswersNothing() {
        module.takePicture(text(), answers::add);
        answerPermissions(5, 0);
        TakePictureActivity screen = TestHost.startNext(host, TakePictureActivity.class).get();
        // text_cancel finishes the screen, and the module sends no reply for what it returns, so
        // answers stays empty.
        screen.findViewById(R.id.text_cancel).performClick();
        assertTrue(screen.isFinishing());
        module.onActivityResult(200, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void deniedPermissionShowsToastAndOpensNothing() {
        module.takePicture(text(), answers::add);
        // Both requests are denied for the camera; each shows one toast, two in all, and neither
        // opens a screen.
        answerPermissions(5, -1);
        module.selectPicture(text(), answers::add);
        answerPermissions(6, -1);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("权限被禁止，请开启相机和储存权限", ShadowToast.getTextOfLatestToast());
        // the last thing the host started is still its permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void selectPictureAnswersEachPickedImageWatermarked() throws Exception {
        module.selectPicture(text(), answers::add);
        answerPermissions(6, 0);
        // The picker caps the selection at 9 images through EXTRA_PICK_IMAGES_MAX.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(9, picker.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));

        // Three picks under the picker's request code 3, the last one not an image; the reply
        // lists only two paths, so an unreadable pick is left out without failing the call.
        module.onActivityResult(3, Activity.RESULT_OK, TestHost.pickedResult(
                picked(write(new File(host.getCacheDir(), "a.jpg"), jpeg(null))),
                picked(write(new File(host.getCacheDir(), "b.jpg"), jpeg(null))),
                picked(write(new File(host.getCacheDir(), "c.jpg"), "no image".getBytes()))));
        // Watermarking runs off the main thread, so await idles the looper until the reply
        // arrives.
        await(() -> !answers.isEmpty());
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(0, answer.getIntValue("code"));
        List<?> paths = (List<?>) answer.get("result");
        assertEquals(2, paths.size());
        for (Object path : paths) {
            assertTrue(watermarkedJpeg((String) path));
        }
    }

    @Test
    public void deletePicturesEmptiesTheFolder() throws Exception {
        // One file sits in the folder and one in a subfolder; after deletePictures the folder is
        // empty, subfolder included.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Cameramark");
        write(new File(dir, "IMG_1.jpg"), jpeg(null));
        write(new File(dir, "old/IMG_2.jpg"), jpeg(null));
        module.deletePictures(answers::add);
        assertEquals(0, dir.list().length);
        assertEquals(0, ((JSONObject) answers.get(0)).getIntValue("code"));
        assertEquals("操作成功", ((JSONObject) answers.get(0)).getString("result"));
    }

    @Test
    public void settingsStoreTheSizesTheCameraScreenUses() {
        JSONObject sizes = new JSONObject();
        sizes.put("titleTextSize", 30);
        sizes.put("contentTextSize", 20);
        sizes.put("bottomTextSize", 10);
        module.settings(sizes, answers::add);
        assertEquals(0, ((JSONObject) answers.get(0)).getIntValue("code"));
        // A screen built afterwards, without the module, shows the stored sizes.
        TakePictureActivity screen = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
        // getTextSize gives pixels, which are sp times scaledDensity; for example, 30 sp at a
        // scaledDensity of 2 is 60 px.
        float sp = screen.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(30 * sp, ((TextView) screen.findViewById(R.id.text_title)).getTextSize(), 0.01);
        assertEquals(20 * sp, ((TextView) screen.findViewById(R.id.text_content)).getTextSize(), 0.01);
        assertEquals(10 * sp, ((TextView) screen.findViewById(R.id.text_bottom)).getTextSize(), 0.01);

        // Bound to an application context instead of an Activity, settings replies with code -1.
        attach(host.getApplicationContext());
        module.settings(sizes, answers::add);
        assertEquals(-1, ((JSONObject) answers.get(1)).getIntValue("code"));
        attach(host);
        // With bottomTextSize missing the call also replies -1, so all three sizes are needed.
        sizes.remove("bottomTextSize");
        module.settings(sizes, answers::add);
        assertEquals(-1, ((JSONObject) answers.get(2)).getIntValue("code"));
    }

    @Test
    public void testActivityShowsTheImageAtImagePath() throws Exception {
        // TestActivity shows the file named by the imagePath extra; without the extra its
        // ImageView has no drawable.
        File image = write(new File(host.getCacheDir(), "shown.jpg"), jpeg(null));
        Intent intent = new Intent(host, TestActivity.class).putExtra("imagePath", image.getPath());
        ImageView shown = Robolectric.buildActivity(TestActivity.class, intent).setup().get().findViewById(R.id.test_img);
        assertNotNull(shown.getDrawable());
        ImageView blank = Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.test_img);
        assertNull(blank.getDrawable());
    }
}
