/*
 * Weex module that gives JavaScript pages native calls for logging, phone dialing, closing pages,
 * AES encoding through AesHelper and reading the device ID. The page-closing methods take every
 * live Weex instance from the render manager and act only on those whose context is an Activity.
 * They choose targets by the fileId query parameter of each bundle URL, checked by isPageFileId.
 * Results go back through JSCallback, but calls that have to request a permission first return
 * nothing.
 */
package com.syrilia.bmall.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeUtil extends WXModule {

    @JSMethod(uiThread = true)
    public void consoleLog(String msg,String dataStr){
        // msg is appended to the log tag, so each distinct msg produces its own tag; dataStr is
        // the message body.
        Log.i("WEEX-NATIVE"+msg, dataStr);
    }

    @JSMethod(uiThread = true)
    public void callTel(String num){
        // Before Android M the install-time grant covers CALL_PHONE; from M on, a missing grant
        // triggers a request with code 0 and this call dials nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mWXSDKInstance.getContext().checkSelfPermission(Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED) {
                callPhone(num);
            } else {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),new String[]{Manifest.permission.CALL_PHONE},0);
            }
        } else {
            callPhone(num);
        }

    }

    /**
     * 关闭页面
     * @param pageName
     */
    @JSMethod(uiThread = true)
    public void backTo(String pageName){
        // Null or empty names are rejected by throwing before any page is touched.
        if(pageName==null||pageName.equals("")){
            throw new NullPointerException("关闭页面名称不能为空");
        }
        List<WXSDKInstance> wxsdkInstanceList = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        // Walks from the newest instance backward and finishes each Activity page until the named
        // page is reached, which stays open; with no match, every instance above index 0 is
        // finished.
        for(int index=wxsdkInstanceList.size()-1;index>0;index--){//使用index>0来控制，首页不关闭
            // Instances without an Activity context are skipped but do not stop the walk.
            if(wxsdkInstanceList.get(index).getContext() instanceof Activity){
                if(isPageFileId(pageName,wxsdkInstanceList.get(index).getBundleUrl())){
                    break;
                }else{
                    ((Activity)wxsdkInstanceList.get(index).getContext()).finish();
                }
            }
        }
    }
    @JSMethod(uiThread = true)
    public void backToIndex(){
        List<WXSDKInstance> wxsdkInstanceList = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        // Starts at 1 so the first registered instance survives; every later Activity-backed
        // instance is finished whatever its URL.
        for(int index=1;index<wxsdkInstanceList.size();index++){
            if(wxsdkInstanceList.get(index).getContext() instanceof Activity){
                    ((Activity)wxsdkInstanceList.get(index).getContext()).finish();
            }
        }
    }

    /**
     * 关闭保留页面除外的页面
     * @param pageName
     */
    @JSMethod(uiThread = true)
    public void remainFile(String pageName){
        if(pageName==null||pageName.equals("")){
            throw new NullPointerException("保留页面名称不能为空");
        }
        List<WXSDKInstance> wxsdkInstanceList = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        // Unlike backTo, this also covers index 0, so any page without a matching fileId,
        // including bundles ending in index.js, is finished.
        for(WXSDKInstance wxsdkInstance :wxsdkInstanceList){
            if(wxsdkInstance.getContext() instanceof Activity){
                if(isPageFileId(pageName,wxsdkInstance.getBundleUrl())){
                    continue;
                }else{
                    ((Activity)wxsdkInstance.getContext()).finish();
                }
            }
        }
    }

    /**
     * 关闭文件
     * @param pageName
     */
    @JSMethod(uiThread = true)
    public void closeFile(String pageName){
        if(pageName==null||pageName.equals("")){
            throw new NullPointerException("关闭页面名称不能为空");
        }
        List<WXSDKInstance> wxsdkInstanceList = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        for(WXSDKInstance wxsdkInstance :wxsdkInstanceList){
            if(wxsdkInstance.getContext() instanceof Activity){
                // Every matching instance is finished, not just the first; index.js bundles never
                // match, so they are never closed here.
                if(isPageFileId(pageName,wxsdkInstance.getBundleUrl())){
                    ((Activity)wxsdkInstance.getContext()).finish();
                }else{
                    continue;
                }
            }
        }
    }

    /**
     * AES加密
     */
    @JSMethod(uiThread=true)
    public void getAesEncode(String plainText, JSCallback callback){
        String v=AesHelper.encode(plainText);
        callback.invoke(v);
    }

    /**
     * AES解密
     */
    @JSMethod(uiThread=true)
    public void getAesDecode(String encodeText,JSCallback callback) {
        String v=AesHelper.decode(encodeText);
        callback.invoke(v);
    }

    /**
     * 加密字段为某个对象的加密对象
     * @param objectJSON
     */
    @JSMethod(uiThread=true)
    public void getObjectAesEncode(String objectJSON,JSCallback callback){
        try {
            // Example: {"a":"x","b":"y"} becomes {"a":enc("x"),"b":enc("y")}; only top-level keys
            // are handled, and each value is read through getString.
            JSONObject jsonObject=new JSONObject(objectJSON);
            JSONObject resultObject=new JSONObject();
            Iterator<?> iterator=jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next().toString();
                String valueAesEncode = AesHelper.encode(jsonObject.getString(key));
                resultObject.put(key,valueAesEncode);
            }
            callback.invoke(resultObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread=true)
    public void getDeviceId(JSCallback callback){
        // Request code 18 asks for every permission in PermissionUtil.PERMISSION; on this path the
        // callback is not invoked, so the page gets no ID until it calls again.
        if(PermissionUtil.isLacksOfPermission(PermissionUtil.PERMISSION[0])){
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),PermissionUtil.PERMISSION,18);
        }else {
            TelephonyManager tm = (TelephonyManager) mWXSDKInstance.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            callback.invoke(imei);
        }
    }


    private boolean isPageFileId(String pageName,String bundleUrl){
        System.out.println("pageName-------:"+pageName+"-------"+bundleUrl);
        // Bundles ending in index.js never count as a named page, so they never stop backTo and
        // are never targets of closeFile.
        if(bundleUrl.endsWith("index.js")){
            return false;
        }
        // Example: "page.js?fileId=home&x=1" matches pageName "home". Only the fileId parameter is
        // compared; a URL with no query matches nothing.
        String[] queryString=bundleUrl.split("[?]");
        if(queryString.length<2){//没有参数
            return false;
        }
        String[] queryStringList=queryString[1].split("[&]");
        for(String queryParam:queryStringList){
            String[] itemParam=queryParam.split("[=]");
            // split drops trailing empty strings, so "fileId=" yields one element, and the length
            // check turns it into a non-match rather than an index error.
            if(itemParam[0].equals("fileId")&&itemParam.length>1&&itemParam[1].equals(pageName)){
                return true;
            }
        }
        return false;
    }
    private void callPhone(String num) {
        // ACTION_CALL dials at once instead of opening the dialer; any failure, such as a missing
        // permission, is printed and swallowed.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
        try {
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
