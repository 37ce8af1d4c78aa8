/*
 * Talks to the platform server: each public method gathers fields from WancmsSDKAppService's
 * static state or from its arguments and hands name/value pairs to post, which form-encodes them,
 * sends them and folds the JSON reply or any failure into a ResultCode. post blocks on the
 * network, so the callers run these methods off the main thread. getInstance keeps one instance
 * bound to the application context.
 */
package com.zentemex.sdk.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.domain.ChannelMessage;
import com.zentemex.sdk.domain.DeductionInfo;
import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.domain.WancmsRoleInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 平台服务器接口: 每个请求以表单 POST 到 baseUrl + 接口名, 返回 {"code":..,"msg":..,"data":..}
 */
public class ApiClient {
    /**
     * 服务器地址, 初始化时从 AndroidManifest 的 WANCMS_URL 读取
     */
    public static String baseUrl;
    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static ApiClient instance;
    private Context context;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    // 游戏配置: data 为 {"couponswitch":..,"discount":..}
    public ResultCode init() {
        // WancmsSDKAppService.deviceMsg must already be set: it is read while the arguments are
        // built, before post's error handling applies.
        return post("init", "gameid", WancmsSDKAppService.gameId, "appid", WancmsSDKAppService.appId,
                "agent", WancmsSDKAppService.agent, "imei", WancmsSDKAppService.deviceMsg.imeil);
    }

    // data 为 {"username","trumpetusername","sign","logintime","realnametype","ptb","djq"}
    public ResultCode login(String username, String password) {
        return post("login", "username", username, "password", password, "gameid", WancmsSDKAppService.gameId,
                "appid", WancmsSDKAppService.appId, "agent", WancmsSDKAppService.agent, "imei", WancmsSDKAppService.deviceMsg.imeil);
    }

    public ResultCode setRole(String username, WancmsRoleInfo role) {
        return post("role", "username", username, "gameid", WancmsSDKAppService.gameId, "roleid", role.roleId,
                "rolename", role.roleName, "rolelevel", role.roleLevel, "serverid", role.serverId, "servername", role.serverName);
    }

    public List<ChannelMessage> getPayChannels(String gameId) {
        ResultCode result = post("channels", "gameid", gameId);
        // Any other code, including network failure, gives an empty list rather than null; the
        // success list is a fixed-size view over the parsed array, so adding to it throws.
        return result.code == 1 ? Arrays.asList(new Gson().fromJson(result.data, ChannelMessage[].class)) : new ArrayList<ChannelMessage>();
    }

    // 当前用户可用于 money 元的抵扣券
    public List<DeductionInfo> getCoupons(double money) {
        // A user must be logged in so that userInfo is set; money travels as its decimal text,
        // e.g. 6.5 is sent as money=6.5.
        ResultCode result = post("coupons", "username", WancmsSDKAppService.userInfo.username, "gameid", WancmsSDKAppService.gameId, "money", money);
        return result.code == 1 ? Arrays.asList(new Gson().fromJson(result.data, DeductionInfo[].class)) : new ArrayList<DeductionInfo>();
    }

    /**
     * 按 intent 中的订单下单 (ChargeView 与 showPay 放入的 extras). 平台币(1)、代金券(2)由服务器扣除余额,
     * 应付为 0 的订单直接记为已付, 其余渠道返回待支付的订单: data 为 {"orderid","url","ptb","djq"}
     */
    public ResultCode order(Intent intent) {
        // userInfo must be set. Missing extras fall back to 0 for id and both amounts and to null
        // for the strings; post leaves null strings out, so only the fields actually present reach
        // the server.
        return post("order", "username", WancmsSDKAppService.userInfo.username,
                "gameid", WancmsSDKAppService.gameId, "appid", WancmsSDKAppService.appId, "agent", WancmsSDKAppService.agent,
                "id", intent.getIntExtra("id", 0), "type", intent.getStringExtra("type"),
                "roleid", intent.getStringExtra("roleid"), "serverid", intent.getStringExtra("serverid"),
                "money", intent.getDoubleExtra("money", 0), "paymoney", intent.getDoubleExtra("paymoney", 0),
                "cid", intent.getStringExtra("cid"), "productname", intent.getStringExtra("productname"),
                "productdesc", intent.getStringExtra("productdesc"), "attach", intent.getStringExtra("attach"));
    }

    // 扫码支付: 成功时 data 为二维码内容
    public ResultCode requestQrPay(int channelId, String payType, double amount, String userName, String trumpetUserName, String roleId, String serverId, Double discount, Double money, String agent, String orderNo, String imei, String gameId, String appId, String productName, String productDesc, String callbackUrl, String attach, String couponId) {
        // Unlike order, every field here comes from the arguments, and a null discount or money is
        // dropped by post like any other null.
        ResultCode result = post("order", "orderid", orderNo, "username", userName, "trumpetusername", trumpetUserName,
                "gameid", gameId, "appid", appId, "agent", agent, "imei", imei, "id", channelId, "type", payType,
                "roleid", roleId, "serverid", serverId, "discount", discount, "money", money, "paymoney", amount,
                "cid", couponId, "productname", productName, "productdesc", productDesc, "fcallbackurl", callbackUrl, "attach", attach);
        // On success the data is replaced by its url field alone; a reply without url becomes code
        // -1 while msg keeps the server's text.
        if (result.code == 1) {
            try {
                result.data = new JSONObject(result.data).getString("url");
            } catch (Exception e) {
                result.code = -1;
            }
        }
        return result;
    }

    /**
     * Params alternate name and value: e.g. ("payresult", "orderid", "A1") sends orderid=A1&.
     * Pairs with a null value are skipped, values are UTF-8 URL-encoded but names are not, and the
     * trailing & stays. Package-private so that ServerApi can reach endpoints with no method here.
     */
    ResultCode post(String action, Object... params) {
        ResultCode result = new ResultCode();
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    body.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8")).append('&');
                }
            }
            // baseUrl and the action are joined directly, so baseUrl needs its own trailing slash;
            // e.g. a baseUrl ending in /api/ gives /api/login.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + action).openConnection();
            // Five seconds to connect and ten to read; a timeout throws and becomes code -1 below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws on HTTP error statuses, so those also become code -1 rather
            // than a parsed reply.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until end of stream and buffers the whole body before decoding, so multi-byte
            // characters split across reads stay intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // code is required: a reply without it, or one that is not JSON, throws into the
            // catch; msg and data default to empty strings.
            result.code = json.getInt("code");
            result.msg = json.optString("msg");
            result.data = json.optString("data");
        } catch (Exception e) {
            Logger.msg(action + ": " + e);
            result.code = -1;
            result.msg = "网络连接失败，请检查网络";
        }
        return result;
    }
}
