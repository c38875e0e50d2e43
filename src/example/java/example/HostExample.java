package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvitor.uniplugin.wmarkcamera.module.WMarkCameraModule;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import uni.ocr.io.uniplugin.UniOcrModule;

/**
 * The example: plays the JS app host for one call, under Robolectric (README's start command):
 * <pre>mvn -q test -Dtest=HostExample -Dcall=takePicture -Djson='{"title":"巡检"}'</pre>
 * It makes the host's Activity, attaches the modules through the host stand-in and calls the
 * module method named by -Dcall with the JSON of -Djson. A permission request is answered as a
 * user who allows it; a screen the module starts is opened and left with the back key. Both
 * answers are forwarded to the module, and each callback prints what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        String call = System.getProperty("call", "deletePictures");
        JSONObject json = JSON.parseObject(System.getProperty("json", "{}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WMarkCameraModule wmark = new WMarkCameraModule();
        wmark.mUniSDKInstance = new UniSDKInstance(host);
        UniOcrModule ocr = new UniOcrModule();
        ocr.mWXSDKInstance = new WXSDKInstance(host);
        Object module = invoke(call, json, wmark, ocr);

        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        if (request != null) {
            System.out.println("permissions granted: " + Arrays.toString(request.requestedPermissions));
            shadowOf(host.getApplication()).grantPermissions(request.requestedPermissions);
            forward(module, "onRequestPermissionsResult", request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            System.out.println("screen opened: " + started.intent.getComponent().getClassName() + ", back pressed");
            Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
            screen.onBackPressed();
            forward(module, "onActivityResult", started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } else if (started != null && !started.intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            System.out.println("picker opened: " + started.intent + ", cancelled");
            forward(module, "onActivityResult", started.requestCode, Activity.RESULT_CANCELED, null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Hands the host Activity's answer on to the module, as the host does. */
    private static void forward(Object module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.invoke(module, args);
            }
        }
    }

    /**
     * Calls the module method named call with the JSON and a printing callback for its other
     * parameters; answers the module that has it.
     */
    private static Object invoke(String call, JSONObject json, Object... modules) throws Exception {
        for (Object module : modules) {
            Method method = Arrays.stream(module.getClass().getMethods())
                    .filter(m -> m.getName().equals(call)).findFirst().orElse(null);
            if (method == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == JSONObject.class ? json : Proxy.newProxyInstance(types[i].getClassLoader(),
                        new Class<?>[]{types[i]}, (proxy, m, a) -> {
                            System.out.println("callback: " + JSON.toJSONString(a[0]));
                            return null;
                        });
            }
            System.out.println("call: " + call + " " + json);
            method.invoke(module, args);
            return module;
        }
        throw new IllegalArgumentException("no module method " + call);
    }
}
