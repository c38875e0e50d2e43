/*
 * Exposes VIN, licence-plate and ID-card recognition to JavaScript pages as Weex module methods.
 * Each launch method stores the caller's callback in the shared jsCallback field and sets a crop
 * flag in a static config class. It then checks the camera and storage permissions and either
 * starts the matching recognition screen for a result or requests permission. The permission
 * request code lets onRequestPermissionsResult start that same screen once permission is granted.
 * onActivityResult reads the extras the finished screen returns, packs them into a map and answers
 * through jsCallback. Since jsCallback is a single field, only the callback of the most recent
 * call receives a result.
 */
package uni.ocr.io.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.telnero.SIDCard.SIDCardAPI;
import com.telnero.activity.VinCameraActivity;
import com.telnero.activity.VinRecogActivity;
import com.telnero.activity.VinScanActivity;
import com.telnero.idcard.activity.IdcardCameraActivity;
import com.telnero.idcard.activity.IdcardRecogActivity;
import com.telnero.idcard.activity.IdcardScanActivity;
import com.telnero.idcard.utils.IdcardConfig;
import com.telnero.idcard.utils.IdcardOcrUtils;
import com.telnero.model.VinKeyDatas;
import com.telnero.plate.PlateAPI;
import com.telnero.plate.PlateOcrApi;
import com.telnero.plate.PlateScanActivity;
import com.telnero.utils.PlateInfoConfig;
import com.telnero.utils.VinConfig;
import com.telnero.vin.VinOcrApi;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Extending DestroyableModule supplies the destroy hook, and the two result overrides below
 * receive the activity and permission results that the host routes to the module.
 */
public class UniOcrModule extends WXSDKEngine.DestroyableModule {

    /***
     * VIN相关
     */
    @JSMethod(uiThread = true)
    public void showVinCamera(JSONObject options,JSCallback callback) {
        // The callback is stored before the context check, so it replaces any pending callback
        // even when no screen is started.
        jsCallback = callback;
        // Starting an activity for a result and requesting permissions both need an Activity; if
        // the instance's context is not one, nothing happens and the callback is never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // needTailor must be present: "1" turns import cropping on, and any other string turns
            // it off.
            if(options.getString("needTailor").equals("1")){
                VinConfig.isImportCrop = true;
            }else{
                VinConfig.isImportCrop = false;
            }
            // Both permissions are requested together if either is missing; code 102 tells
            // onRequestPermissionsResult to start the scan screen afterwards.
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, VIN_SCAN_PERMISSION_CODE);
            } else {
                // All three VIN screens share VIN_RECOG_CODE, so one branch of onActivityResult
                // handles their results.
                Intent intent = new Intent(mWXSDKInstance.getContext(), VinScanActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void showVinAlbum(JSONObject options,JSCallback callback) {
        jsCallback = callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // Only this album variant copies the licence file before launching, using whatever
            // name initVinOcr or initLicenseFile last wrote to VinConfig.licenseId.
            PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), VinConfig.licenseId);
            if(options.getString("needTailor").equals("1")){
                VinConfig.isImportCrop = true;
            }else{
                VinConfig.isImportCrop = false;
            }
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, VIN_IMPORT_PERMISSION_CODE);
            } else {
                // Starts the import screen rather than the scan screen, with the same request
                // code.
                Intent intent = new Intent(mWXSDKInstance.getContext(), VinRecogActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void showVinSystem(JSONObject options,JSCallback callback) {
        jsCallback = callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if(options.getString("needTailor").equals("1")){
                VinConfig.isImportCrop = true;
            }else{
                VinConfig.isImportCrop = false;
            }
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, VIN_SYSTEM_PERMISSION_CODE);
            } else {
                // Starts the camera screen; its permission code 104 maps back to this screen.
                Intent intent = new Intent(mWXSDKInstance.getContext(), VinCameraActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void initVinOcr(JSONObject options, JSCallback callback){
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // The licence file name is the auth code plus ".lic", so "abc" becomes "abc.lic".
            VinConfig.licenseId=options.getString("authCode")+".lic";
            VinOcrApi.initVinKernal(mWXSDKInstance.getContext(),VinConfig.licenseId);
            String appVersion= VinOcrApi.getVinVersion();
            // The version is also put into resultMap, but only the plain version string reaches
            // JavaScript.
            resultMap = new HashMap<>();
            resultMap.put("version", appVersion);
            // The callback passed in is invoked directly and not stored, so a callback still
            // waiting on a recognition result is left in place.
            callback.invoke(appVersion);
        }
    }
    @JSMethod(uiThread = true)
    public void uninitVinOcr(JSONObject options, JSCallback callback){
        // The callback is not used, so JavaScript gets no confirmation of the release.
        VinOcrApi.releaseVinKernal();
    }

    /*
    车牌相关
     */
    @JSMethod(uiThread = true)
    public void showPlateCamera(JSONObject options,JSCallback callback) {
        jsCallback = callback;
        // Unlike the VIN methods, this one has no Activity check; the casts below assume the
        // context is an Activity.
        if(options.getString("needTailor").equals("1")){
            PlateInfoConfig.isImportCrop = true;
        }else{
            PlateInfoConfig.isImportCrop = false;
        }
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PLATE_SCAN_PERMISSION_CODE);
        } else {
            Intent intent = new Intent(mWXSDKInstance.getContext(), PlateScanActivity.class);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, PLATE_REQUEST_CODE);
        }
    }
    @JSMethod(uiThread = true)
    public void initPlateOcr(JSONObject options, JSCallback callback) {
        jsCallback = callback;
        PlateInfoConfig.licenseId =  options.getString("authCode")+".lic";
        // nAultType is read from the options and stored without any range check.
        PlateInfoConfig.nAultType=options.getInteger("nAultType");
        PlateOcrApi.initPlateKernal(mWXSDKInstance.getContext(),PlateInfoConfig.licenseId);
        String version = PlateOcrApi.getPlateVersion();
        // Because the init callback goes through jsCallback, it also becomes the target for the
        // next activity result unless a later call replaces it.
        jsCallback.invoke(version);
    }
    @JSMethod(uiThread = true)
    public void releasePlateOcr(){
        PlateOcrApi.releasePlateKernal();
    }

    /**
     * 身份证相关
     */
    private SIDCardAPI idcardApi;
    @JSMethod(uiThread = true)
    public void initIdCard(JSONObject options, JSCallback callback){
        jsCallback = callback;
        // The model and parameter files are copied before the licence and before the kernel is
        // initialised, which reads them through the Android context.
        PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), "idcard_recog_moblie.bin");
        PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), "idcard_recog_moblie.dic");
        PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), "idcard_recog_moblie.param");
        PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), "etcard_obj_moblie.bin");
        PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), "etcard_obj_moblie.param");
        IdcardConfig.licenseId = options.getString("authCode")+".lic";
        PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), IdcardConfig.licenseId);
        idcardApi = SIDCardAPI.getIdcardInstance();
        // An initCode of 0 configures recognition, and no callback follows; any other code is
        // reported as {code: initCode}.
        int initCode = idcardApi.initIdcardKernal(mWXSDKInstance.getContext());
        // This runs whatever initCode is, before the success check.
        IdcardOcrUtils.getOcrInfo(mWXSDKInstance.getContext(), idcardApi);
        if(initCode == 0) {
            idcardApi.SIDCardSetRecogType(1);
            idcardApi.SIDCardSetRecogParam(0);
        }else{
            resultMap = new HashMap<>();
            resultMap.put("code", initCode);
            callback.invoke(resultMap);
        }
    }
    @JSMethod(uiThread = true)
    public void scanIdCardRecog(JSCallback callback) {
        jsCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, IDCARD_SCAN_PERMISSION);
        } else {
            Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardScanActivity.class);
            // The same recogType value of 1 is passed again when the launch is repeated after
            // permission is granted.
            intent.putExtra("recogType", 1);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
        }
    }
    @JSMethod(uiThread = true)
    public void cameraIdCardRecog(JSCallback callback){
        jsCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, IDCARD_CAMERA_PERMISSION);
        }else{
            Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardCameraActivity.class);
            // The camera screen gets the same recogType as the scan screen, and both report under
            // IDCARD_RESULT_CODE.
            intent.putExtra("recogType", 1);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
        }
    }
    @JSMethod(uiThread = true)
    public void importIdCardRecog(JSONObject options,JSCallback callback){
        jsCallback = callback;
        // Only the import path sets IdcardConfig.isImportCrop; the scan and camera paths leave its
        // last value untouched.
        if(options.getString("needTailor").equals("1")){
            IdcardConfig.isImportCrop = true;
        }else{
            IdcardConfig.isImportCrop = false;
        }
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, IDCARD_IMPORT_PERMISSION);
        }else{
            // No recogType extra is passed here, matching the permission-granted path for
            // IDCARD_IMPORT_PERMISSION.
            Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardRecogActivity.class);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
        }
    }
    /*
    公共callback
     */
    private  JSCallback jsCallback;
    /**
     * A scratch map that several methods replace with a new instance before use; no method reads
     * it after another has filled it.
     */
    private Map<String, Object> resultMap;
    @JSMethod(uiThread = true)
    public void initLicenseFile(JSONObject options,JSCallback callback){
        jsCallback = callback;
        // All three recognisers get the same licence file name derived from one auth code.
        VinConfig.licenseId=options.getString("authCode")+".lic";
        PlateInfoConfig.licenseId=options.getString("authCode")+".lic";
        IdcardConfig.licenseId=options.getString("authCode")+".lic";
        // isImportScan must be present; 1 gives true and any other integer gives false.
        VinConfig.isImportScan=options.getInteger("isImportScan")==1;
        // The fixed string is the only reply; no file is copied here.
        jsCallback.invoke("initLicenseFile:0");
    }
    /**
     * Request codes are grouped by hundreds: 1xx for VIN, 2xx for plate, 3xx for ID card. Each
     * result code and each permission code is distinct.
     */
    private static final int VIN_RECOG_CODE = 101;
    private static final int VIN_SCAN_PERMISSION_CODE = 102;
    private static final int VIN_IMPORT_PERMISSION_CODE = 103;
    private static final int VIN_SYSTEM_PERMISSION_CODE = 104;
    private static final int PLATE_REQUEST_CODE = 201;
    private static final int PLATE_SCAN_PERMISSION_CODE = 202;
    private static final int IDCARD_CAMERA_PERMISSION = 304;
    private static final int IDCARD_SCAN_PERMISSION = 302;
    private static final int IDCARD_IMPORT_PERMISSION = 305;
    private static final int IDCARD_RESULT_CODE = 301;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent means the screen closed without returning extras; that case falls
        // through to the final branch.
        if (data != null && requestCode==VIN_RECOG_CODE) {
            String strResult = data.getStringExtra("vinResult");
            // If absent, nRule defaults to 0 and recogCode defaults to -1.
            int nRule = data.getIntExtra(VinKeyDatas.RECOG_RESULT_RULE,0);
            int recogCode = data.getIntExtra("recogCode", -1);
            String thumb=data.getStringExtra("vinThumbPath");
            String area=data.getStringExtra("vinAreaPath");
            Map<String, String> result =new HashMap<>();
            Log.e("result:",strResult);//vin码
            Log.e("recogCode:",recogCode+"");
            Log.e("vinRule:",nRule+"");
            result.put("vinResult", strResult);
            // The map holds strings only, so the numbers are converted; a missing recogCode
            // therefore reaches JavaScript as "-1" under the key "errocode".
            result.put("vinRule", nRule+"");
            result.put("errocode", recogCode+"");
            // Image paths are added only when non-empty, so JavaScript must treat vinAreaPath and
            // vinThumbPath as optional keys.
            if(!TextUtils.isEmpty(area)){
                result.put("vinAreaPath", area);
            }
            if(!TextUtils.isEmpty(thumb)) {
                result.put("vinThumbPath", thumb);
            }
            jsCallback.invoke(result);
        }else if(data != null && requestCode==PLATE_REQUEST_CODE){
            // The plate screen returns its text under "result" and its images under "imgSamllPath"
            // and "imgAreaPath"; these are renamed to ThumbPath and AreaPath for JavaScript.
            String result = data.getStringExtra("result");
            String samllPath=data.getStringExtra("imgSamllPath");
            String AreaPath = data.getStringExtra("imgAreaPath");
            Map<String, String> recogResult =new HashMap<>();
            Log.e("result:",result);//车牌码
            recogResult.put("recogResult", result);
            // As in the VIN branch, empty paths are left out of the map.
            if(!TextUtils.isEmpty(AreaPath)){
                recogResult.put("AreaPath", AreaPath);
            }
            if(!TextUtils.isEmpty(samllPath)) {
                recogResult.put("ThumbPath", samllPath);
            }
            jsCallback.invoke(recogResult);
        }else if(data!=null && requestCode == IDCARD_RESULT_CODE){
            // recogCode and typeId are read but not added to the map sent to JavaScript.
            int recogCode = data.getIntExtra("recogCode", -1);
            int typeId = data.getIntExtra("recogType", 0);
            // The screen's serialized result map is reused as the reply, with the three image
            // paths added even when they are null.
            HashMap<String,Object> hash = (HashMap<String,Object>)data.getSerializableExtra("resultHash");
            String head = data.getStringExtra("headPath");
            String crop = data.getStringExtra("cropPath");
            String image = data.getStringExtra("imagePath");
            hash.put("headPath", head);
            hash.put("cropPath", crop);
            hash.put("imagePath", image);
            jsCallback.invoke(hash);
        }else if (requestCode == VIN_RECOG_CODE || requestCode == PLATE_REQUEST_CODE || requestCode == IDCARD_RESULT_CODE) {
            // Only this module's own screens answer "back"; other request codes are not ours.
            resultMap = new HashMap<>();
            // The reply is a map whose result key carries a fixed "user pressed back" message
            // rather than recognition data.
            resultMap.put("result", "用户点击了返回");
            jsCallback.invoke(resultMap);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,int[] grantResults){
        // Each permission code starts the same screen, with the same extras and request code, that
        // its launching method would have started directly.
        switch (requestCode){
            case VIN_SCAN_PERMISSION_CODE:
                // Only grantResults[0] is checked, which is CAMERA given the request order, so a
                // denial of storage alone still launches. An empty permissions array also takes
                // the launch branch.
                if(permissions.length != 0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    //用户不同意权限执行的操作
                    Toast.makeText(mWXSDKInstance.getContext(),"请允许权限在识别",Toast.LENGTH_SHORT).show();
                }else{
                    //用户同意使权执行的操作
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinScanActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                }
                // On denial only a toast is shown; jsCallback is not invoked, so the JavaScript
                // caller hears nothing.
                break;
            case VIN_IMPORT_PERMISSION_CODE:
                if(permissions.length != 0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    //用户不同意权限执行的操作
                    Toast.makeText(mWXSDKInstance.getContext(),"请允许权限在识别",Toast.LENGTH_SHORT).show();
                }else{
                    //用户同意使权执行的操作
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinRecogActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                }
                // The import permission leads to the VIN import screen, as in showVinAlbum.
                break;
            case VIN_SYSTEM_PERMISSION_CODE:
                if(permissions.length != 0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    //用户不同意权限执行的操作
                    Toast.makeText(mWXSDKInstance.getContext(),"请允许权限在识别",Toast.LENGTH_SHORT).show();
                }else{
                    //用户同意使权执行的操作
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinCameraActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                }
                // The system permission leads to the camera screen, as in showVinSystem.
                break;
            case PLATE_SCAN_PERMISSION_CODE:
                if(permissions.length != 0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    //用户不同意权限执行的操作
                    Toast.makeText(mWXSDKInstance.getContext(),"请允许权限在识别",Toast.LENGTH_SHORT).show();
                }else{
                    //用户同意使权执行的操作
                    Intent intent = new Intent(mWXSDKInstance.getContext(), PlateScanActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, PLATE_REQUEST_CODE);
                }
                // The plate permission starts the plate scan screen under PLATE_REQUEST_CODE.
                break;
            case IDCARD_IMPORT_PERMISSION:
                // The same first-result check as the VIN cases decides between the toast and the
                // launch.
                if(permissions.length != 0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(mWXSDKInstance.getContext(),"请允许权限在识别",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardRecogActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
                }
                break;
            case IDCARD_SCAN_PERMISSION:
                if(permissions.length != 0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    //用户不同意权限执行的操作
                    Toast.makeText(mWXSDKInstance.getContext(),"请允许权限在识别",Toast.LENGTH_SHORT).show();
                }else{
                    //用户同意使权执行的操作
                    Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardScanActivity.class);
                    // Repeats the recogType of 1 that scanIdCardRecog passes.
                    intent.putExtra("recogType", 1);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
                }
                break;
            case IDCARD_CAMERA_PERMISSION:
                if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //用户不同意权限执行的操作
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                } else {
                    //用户同意使权执行的操作
                    Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardCameraActivity.class);
                    // Repeats the recogType of 1 that cameraIdCardRecog passes.
                    intent.putExtra("recogType", 1);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
                }
                break;
            // Permission results with other request codes are ignored.
            default:
                break;
        }
    }
    /**
     * Nothing is released here; the VIN and plate kernels are freed only by uninitVinOcr and
     * releasePlateOcr.
     */
    @Override
    public void destroy() {
    }
}
