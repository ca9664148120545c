/*
 * Holds one purchase order registered on the server, parsed from the detail request's JSON reply
 * and read by ChinaSdkLapper before it calls the pay SDK. parseJson returns null for empty input,
 * malformed JSON, a missing key or a false result flag. isValid further rejects an empty order ID.
 */
package com.galnenia.chinasdk.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDetail {
    private String m_sOrderID;
    private String m_sMoneyAmount;
    private String m_sProductName;

    private String m_sProductID;

    public static PurchaseDetail parseJson(String jsonString) {
        PurchaseDetail detail = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jo = new JSONObject(jsonString);
                if (jo.getBoolean("result")) {
                    detail = new PurchaseDetail();
                    detail.setOrderID(jo.getString("order_id"));
                    detail.setProductName(jo.getString("onetime_payment_name_display"));
                    detail.setProductID(jo.getString("onetime_payment_type_code"));
                    String priceTotal = jo.getString("price_total");
                    // Keep two digits after the decimal point
                    String moneyAmount = priceTotal.substring(0, priceTotal.lastIndexOf(".") + 3);
                    detail.setMoneyAmount(moneyAmount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                detail = null;
            }
        }
        return detail;
    }

    public String getMoneyAmount() {
        return m_sMoneyAmount;
    }

    public String getOrderID() {
        return m_sOrderID;
    }

    public String getProductID() {
        return m_sProductID;
    }

    public String getProductName() {
        return m_sProductName;
    }

    /**
     * Only the order ID is checked; the other fields may still be null on an object filled through
     * the setters.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(m_sOrderID);
    }

    public void setMoneyAmount(String sMoneyAmount) {
        m_sMoneyAmount = sMoneyAmount;
    }

    public void setOrderID(String sOrderID) {
        m_sOrderID = sOrderID;
    }

    public void setProductID(String sProductID) {
        m_sProductID = sProductID;
    }

    public void setProductName(String sProductName) {
        m_sProductName = sProductName;
    }
}
