/*
 * Turns one response JSON object into fields that other code reads. These are the scalar values
 * (token, interval, remaining time, idcard status) and three groups of popup configs. parse fills
 * popList from pop_config, countdownList from countdown and offlinePop from offline. Every popup
 * is built through the same helpers: parseTips, parseLink, parseButtons, parseFinal and
 * parseCloseButton. Each helper returns null for an absent JSON node and otherwise an object whose
 * missing strings are empty. The fields are public and are overwritten in place by each parse, so
 * readers see the state left by the latest call.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cache.bean.ButtonBean;
import app.cache.bean.CloseButtonBean;
import app.cache.bean.FinalBean;
import app.cache.bean.LinkBean;
import app.cache.bean.PopConfigBean;

public class FcmDataStore {
    public String token;
    /**
     * The 60 holds only until parse runs. optInt yields 0 for a missing or non-numeric "interval",
     * so a response without it leaves interval at 0.
     */
    public int interval = 60; // 默认值60
    public int timeRemaining;
    public int idcardStatus;

    // 弹框配置
    public List<PopConfigBean> popList;
    // 倒计时弹框
    public List<PopConfigBean> countdownList;
    // 断网弹框
    public PopConfigBean offlinePop;

    /**
     * 解析响应数据
     */
    public void parse(JSONObject jsonObject) {
        // 提取基本字段
        interval = jsonObject.optInt("interval");
        // optString returns an empty string for a missing key, so token is non-null after any
        // parse. It is null only before the first parse or after clearToken.
        token = jsonObject.optString("token");
        timeRemaining = jsonObject.optInt("time_remaining");
        idcardStatus = jsonObject.optInt("idcard_status");
        int playtime = jsonObject.optInt("playtime");

        // 解析弹框配置数据
        JSONArray popConfigArray = jsonObject.optJSONArray("pop_config");
        // A new list is made on every call, even when pop_config is absent. popList therefore
        // becomes empty rather than null, and no entries from an earlier response survive.
        popList = new ArrayList<>();
        if (popConfigArray != null) {
            for (int i = 0; i < popConfigArray.length(); i++) {
                JSONObject popConfigObj = popConfigArray.optJSONObject(i);
                PopConfigBean popConfigBean = new PopConfigBean();

                popConfigBean.type = popConfigObj.optInt("type");
                popConfigBean.onlyFirst = popConfigObj.optInt("only_first");
                popConfigBean.moment = popConfigObj.optInt("moment");
                popConfigBean.title = popConfigObj.optString("title");
                popConfigBean.content = popConfigObj.optString("content");

                // 为 beforeStart 赋值（如果字段不存在则默认为0）
                popConfigBean.beforeStart = popConfigObj.optInt("before_start");
                popConfigBean.beforeStartText = popConfigObj.optString("before_start_text");
                popConfigBean.beforeStartFormat = popConfigObj.optString("before_start_format");

                // 解析 tips
                JSONArray tipsArray = popConfigObj.optJSONArray("tips");
                // Each helper gets the raw node, which may be null. A null node leaves a null
                // field on the bean, while an empty array yields an empty list.
                popConfigBean.tips = parseTips(tipsArray);

                // 解析 link
                JSONObject linkObj = popConfigObj.optJSONObject("link");
                LinkBean linkBean = parseLink(linkObj);
                popConfigBean.linkBean = linkBean;

                // 解析 buttons
                JSONArray buttonsArray = popConfigObj.optJSONArray("buttons");
                List<ButtonBean> buttonBeanList = parseButtons(buttonsArray);
                popConfigBean.buttonBeanList = buttonBeanList;

                // 解析 final
                JSONObject finalObj = popConfigObj.optJSONObject("final");
                FinalBean finalBean = parseFinal(finalObj);
                popConfigBean.finalBean = finalBean;

                // 解析 switch_account_button
                JSONObject closeObj = popConfigObj.optJSONObject("switch_account_button");
                CloseButtonBean closeButtonBean = parseCloseButton(closeObj);
                popConfigBean.closeButtonBean = closeButtonBean;

                Logger.debug("m3839", popConfigBean.toString());

                popList.add(popConfigBean);
            }
        }

        // 解析倒计时弹框数据
        JSONArray countdownArray = jsonObject.optJSONArray("countdown");
        // Like popList, this list is reset on every call. Countdown entries differ from pop_config
        // ones in reading no before_start fields and taking the button from close_button.
        countdownList = new ArrayList<>();
        if (countdownArray != null) {
            for (int i = 0; i < countdownArray.length(); i++) {
                JSONObject popConfigObj = countdownArray.optJSONObject(i);
                PopConfigBean popConfigBean = new PopConfigBean();

                popConfigBean.type = popConfigObj.optInt("type");
                popConfigBean.onlyFirst = popConfigObj.optInt("only_first");
                popConfigBean.moment = popConfigObj.optInt("moment");
                popConfigBean.title = popConfigObj.optString("title");
                popConfigBean.content = popConfigObj.optString("content");

                // 解析 tips
                JSONArray tipsArray = popConfigObj.optJSONArray("tips");
                popConfigBean.tips = parseTips(tipsArray);

                // 解析 link
                JSONObject linkObj = popConfigObj.optJSONObject("link");
                LinkBean linkBean = parseLink(linkObj);
                popConfigBean.linkBean = linkBean;

                // 解析 buttons
                JSONArray buttonsArray = popConfigObj.optJSONArray("buttons");
                List<ButtonBean> buttonBeanList = parseButtons(buttonsArray);
                popConfigBean.buttonBeanList = buttonBeanList;

                // 解析 final
                JSONObject finalObj = popConfigObj.optJSONObject("final");
                FinalBean finalBean = parseFinal(finalObj);
                popConfigBean.finalBean = finalBean;

                // 解析 close_button
                JSONObject closeObj = popConfigObj.optJSONObject("close_button");
                CloseButtonBean closeButtonBean = parseCloseButton(closeObj);
                popConfigBean.closeButtonBean = closeButtonBean;

                Logger.debug("m3839", popConfigBean.toString());

                countdownList.add(popConfigBean);
            }
        }

        // 解析断网弹框数据
        JSONObject offlineObj = jsonObject.optJSONObject("offline");
        // offlinePop is replaced only when the response carries "offline"; otherwise the object
        // from an earlier parse stays in place. Offline entries read no moment or before_start
        // fields.
        if (offlineObj != null) {
            offlinePop = new PopConfigBean();

            offlinePop.type = offlineObj.optInt("type");
            offlinePop.onlyFirst = offlineObj.optInt("only_first");
            offlinePop.title = offlineObj.optString("title");
            offlinePop.content = offlineObj.optString("content");

            // 解析 tips
            JSONArray tipsArray = offlineObj.optJSONArray("tips");
            offlinePop.tips = parseTips(tipsArray);

            // 解析 link
            JSONObject linkObj = offlineObj.optJSONObject("link");
            LinkBean linkBean = parseLink(linkObj);
            offlinePop.linkBean = linkBean;

            // 解析 buttons
            JSONArray buttonsArray = offlineObj.optJSONArray("buttons");
            List<ButtonBean> buttonBeanList = parseButtons(buttonsArray);
            offlinePop.buttonBeanList = buttonBeanList;

            // 解析 final
            JSONObject finalObj = offlineObj.optJSONObject("final");
            FinalBean finalBean = parseFinal(finalObj);
            offlinePop.finalBean = finalBean;

            // 解析 close_button
            JSONObject closeObj = offlineObj.optJSONObject("close_button");
            CloseButtonBean closeButtonBean = parseCloseButton(closeObj);
            offlinePop.closeButtonBean = closeButtonBean;
        }
    }

    // 解析 link 数据
    public final LinkBean parseLink(JSONObject linkObj) {
        // Null in gives null out. A link without url_info still yields a LinkBean with its name
        // and an empty url and target, e.g. {"name":"Help"} gives ("Help", "", "").
        if (linkObj == null) {
            return null;
        }

        String linkName = linkObj.optString("name");
        JSONObject linkDetailsObj = linkObj.optJSONObject("url_info");
        if (linkDetailsObj != null) {
            String linkUrl = linkDetailsObj.optString("url");
            String linkTarget = linkDetailsObj.optString("target");
            return new LinkBean(linkName, linkUrl, linkTarget);
        }

        return new LinkBean(linkName, "", "");
    }

    // 解析 buttons 数据
    public final List<ButtonBean> parseButtons(JSONArray buttonsArray) {
        // A missing array gives null, but an empty one gives an empty list, so callers can tell
        // "no buttons key" apart from "no buttons". Each button's url and target come from its
        // nested url_info and are empty strings when that is absent.
        if (buttonsArray == null) {
            return null;
        }

        List<ButtonBean> buttonBeanList = new ArrayList<>();
        for (int j = 0; j < buttonsArray.length(); j++) {
            JSONObject buttonObj = buttonsArray.optJSONObject(j);
            String name = buttonObj.optString("name");
            String func = buttonObj.optString("func");

            JSONObject urlInfoObj = buttonObj.optJSONObject("url_info");
            if (urlInfoObj == null) {
                buttonBeanList.add(new ButtonBean(name, func, "", ""));
            } else {
                String url = urlInfoObj.optString("url");
                String target = urlInfoObj.optString("target");
                buttonBeanList.add(new ButtonBean(name, func, url, target));
            }
        }

        return buttonBeanList;
    }

    // 解析 final 数据
    public final FinalBean parseFinal(JSONObject finalObj) {
        // time defaults to 0 and func to an empty string when absent. url and target come from
        // url_info and are empty strings without it.
        if (finalObj == null) {
            return null;
        }

        int finalTime = finalObj.optInt("time");
        String finalFunc = finalObj.optString("func");
        JSONObject finalUrlInfoObj = finalObj.optJSONObject("url_info");
        if (finalUrlInfoObj == null) {
            return new FinalBean(finalTime, finalFunc, "", "");
        } else {
            String finalUrl = finalUrlInfoObj.optString("url");
            String finalTarget = finalUrlInfoObj.optString("target");
            return new FinalBean(finalTime, finalFunc, finalUrl, finalTarget);
        }
    }

    // 解析 tips 数据
    public final List<String> parseTips(JSONArray tipsArray) {
        // Entries keep the array's order, and optString turns non-string values into their string
        // form, e.g. [1, "a"] gives ["1", "a"].
        if (tipsArray == null) {
            return null;
        }

        List<String> tipsList = new ArrayList<>();
        for (int j = 0; j < tipsArray.length(); j++) {
            String tip = tipsArray.optString(j);
            tipsList.add(tip);
        }
        return tipsList;
    }

    // 解析 switch_account_button / close_button 数据
    public final CloseButtonBean parseCloseButton(JSONObject closeObj) {
        // Used for both the switch_account_button and the close_button nodes. show is false when
        // its key is missing, and name and func default to empty strings.
        if (closeObj == null) {
            return null;
        }

        boolean closeShow = closeObj.optBoolean("show");
        String closeName = closeObj.optString("name");
        String closeFunc = closeObj.optString("func");
        return new CloseButtonBean(closeShow, closeName, closeFunc);
    }

    // 公共方法，供外部访问数据
    public int getIdcardStatus() {
        return idcardStatus;
    }

    /**
     * Returns the live list from the latest parse, not a copy, so caller edits change the store.
     * It is null until parse has run once.
     */
    public List<PopConfigBean> getCountdownList() {
        return countdownList;
    }

    // 清空token
    public void clearToken() {
        // The next parse replaces token with the response value, or with an empty string when the
        // response has none.
        this.token = null;
    }
}
