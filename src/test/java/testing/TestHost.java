package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plays the JS app host, the user and the device around the modules under test. */
public final class TestHost {
    public static final String[] CAMERA_AND_STORAGE = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /** The host's Activity, with the given permissions granted and the others not. */
    public static Activity host(String... granted) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).denyPermissions(CAMERA_AND_STORAGE);
        shadowOf(host.getApplication()).grantPermissions(granted);
        return host;
    }

    /** Runs the main looper until done holds: worker threads post their results to it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen the host started for a result, built and shown as Android would; null if none. */
    public static <T extends Activity> ActivityController<T> startNext(Activity host, Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        assertTrue(started.intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    /** A grey 320x240 JPEG; text, when given, rides in a comment segment, ended by a NUL. */
    public static byte[] jpeg(String text) {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] image = out.toByteArray();
        if (text == null) {
            return image;
        }
        byte[] comment = (text + "\0").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream withComment = new ByteArrayOutputStream();
        withComment.write(image, 0, 2);
        withComment.write(0xFF);
        withComment.write(0xFE);
        withComment.write((comment.length + 2) >> 8);
        withComment.write((comment.length + 2) & 0xFF);
        withComment.write(comment, 0, comment.length);
        withComment.write(image, 2, image.length - 2);
        return withComment.toByteArray();
    }

    /** A 640x480 NV21 preview frame, carrying text in its bytes when given. */
    public static byte[] frame(String text) {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        if (text != null) {
            byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, frame, 1000, bytes.length);
        }
        return frame;
    }

    /** A private field of the code under test (owner a Class for a static one), read as the test needs it. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        return declared(owner, name).get(owner);
    }

    /** Test code alone sets a kernel wrapper's init state, so that a test begins behind its licence check. */
    public static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        declared(owner, name).set(owner, value);
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * A recognition screen's answer when its image carries text (null: nothing): the camera hands
     * it a frame, the system camera app writes the file it was handed, or the album picks it.
     */
    public static Intent recognize(Class<? extends Activity> screen, String text) throws Exception {
        // FileProvider keeps the first test's folders, and Robolectric gives each test new ones
        ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Camera camera = (Camera) field(activity, "camera");
        if (camera != null) {
            shadowOf(camera).invokePreviewCallback(frame(text));
        } else {
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri photo = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (photo != null) {
                try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
                    out.write(jpeg(text));
                }
                shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
            } else {
                File image = write(new File(activity.getCacheDir(), "picked" + System.nanoTime() + ".jpg"), jpeg(text));
                shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked(image)));
            }
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    /** The texts a screen shows. */
    public static String shownText(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** An app on the device that answers the action (for the type, when given). */
    public static void installApp(Context context, String action, String type) throws Exception {
        ComponentName app = new ComponentName("com.example.app", action);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    public static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A picked image as the media store hands it out: a content Uri whose _data column is the file. */
    public static Uri picked(File file) {
        Robolectric.setupContentProvider(Media.class, "media.test");
        return Uri.parse("content://media.test" + file.getAbsolutePath());
    }

    /** The picker's answer for the given images. */
    public static Intent pickedResult(Uri... uris) {
        Intent data = new Intent().setData(uris[0]);
        if (uris.length > 1) {
            data.setClipData(android.content.ClipData.newRawUri("", uris[0]));
            for (int i = 1; i < uris.length; i++) {
                data.getClipData().addItem(new android.content.ClipData.Item(uris[i]));
            }
        }
        return data;
    }

    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
