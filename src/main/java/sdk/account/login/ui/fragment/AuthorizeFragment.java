/*
 * Launches another app's authorization screen as soon as the fragment is created, and turns its
 * reply into a login or a failure on the shared AppSession. launchAuthorization first checks the
 * SDK config and app id. It then fills an explicit Intent with game details and a hash derived
 * from this app's signing certificate, and starts it with request code 1001. onActivityResult
 * handles only that code. It maps result 100 with complete user data to session.login and 2002 to
 * a failure carrying the external message; every other outcome becomes failure 2003.
 */
package sdk.account.login.ui.fragment;

import app.core.ApiErrorReporter;
import app.core.AppHelper;
import app.core.AppSession;
import app.core.Logger;
import app.core.GameInitInfo;
import app.core.GameInfo;
import app.core.SdkEvents;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthorizeFragment extends Fragment {

    public void launchAuthorization() {
        GameInitInfo config=SdkEvents.EventHolder.INSTANCE.config;
        String appId = GameInfo.appId;
        // Returning here starts nothing and notifies nothing, so the session gets no result from
        // this fragment when config or appId is missing.
        if (config==null||TextUtils.isEmpty(appId)){
            Logger.error("login", "SDK未进行初始化或者SDK初始化配置信息获取失败！");
            return;
        }
        Intent intent=new Intent();
        // The explicit component names one activity in another package, so no chooser is involved
        // and only that activity receives the request.
        intent.setComponent(new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.mine.AuthorizeUserActivity"));
        intent.putExtra("app_id", appId);
        intent.putExtra("app_name", config.gameName);
        intent.putExtra("app_icon", config.gameIcon);

        // Runs from onCreate, when the fragment is already attached, so getActivity() returns the
        // host activity.
        Context context=getActivity();
        String pkgName = context.getApplicationContext().getPackageName();
        Signature[] sigs = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            sigs = info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first certificate in the signature array is hashed.
        byte[] cert = sigs[0].toByteArray();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The placeholder stays in place when no SHA1 digest is available, and the sign_info hash
        // below is then computed over it.
        String signSha1str="error!";
        if (md!=null){
            // 证书 SHA1 转为小写十六进制字符串
            byte[] digest = md.digest(cert);
            StringBuilder hexDigest = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 0x100 forces three hex digits so the substring always keeps two,
                // zero padded: b = 0x0A gives "10a" then "0a", and b = -1 gives 0x1ff, "1ff", then
                // "ff".
                String hex = Integer.toHexString(0x0100 | (b & 0xff)).substring(1, 3);
                hexDigest.append(hex);
            }
            signSha1str=hexDigest.toString();
        }
        Logger.debug("mportal", signSha1str);
        // The decoded constant prefix is concatenated with the lowercase SHA1 hex and MD5-hashed,
        // so sign_info changes whenever the signing certificate does.
        intent.putExtra("sign_info", AppHelper.md5(new String(Base64.decode("U0ZsTFFpdE1UMGRKVGcK".getBytes(), Base64.NO_WRAP))+signSha1str));
        intent.putExtra("user_info_sdk_quest", "login_from_purchasesdk");
        // Request code 1001 must match the check in onActivityResult, or the reply is ignored.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSession session=AppSession.LoginHolder.INSTANCE;
        if (requestCode== 1001){
            // Success requires result 100, non-null data and all four extras non-empty; any
            // missing extra fails with 2004 and reports the values that did arrive.
            if (resultCode== 100&&data!=null){
                String uid=data.getStringExtra("user_info_sdk_id");
                String token=data.getStringExtra("user_info_sdk_token");
                String type=data.getStringExtra("user_info_sdk_type");
                String nick = data.getStringExtra("user_info_sdk_nick");
                if (TextUtils.isEmpty(uid)||TextUtils.isEmpty(type)||TextUtils.isEmpty(token)||TextUtils.isEmpty(nick)){
                    session.notifyResult(false, 2004);
                    ApiErrorReporter.report("0", "", resultCode, "用户数据异常:uid="+uid+",type="+type+",token="+token+",nick="+nick, "星游app授权失败", "login");
                }else {
                    session.login(uid,nick,type,token);
                }
            }else if (resultCode== 2002&&data!=null){
                String failMsg = data.getStringExtra("user_info_sdk_failmsg");
                session.notifyResult(false, resultCode);
                ApiErrorReporter.report("0", "", resultCode, failMsg, "星游app授权失败", "login");
            } else {
                session.notifyResult(false, 2003);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchAuthorization();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
