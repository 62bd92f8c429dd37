/*
 * Holds an order answer with its bill number, channel info JSON, amount and currency type. The
 * fields are final, but the JSON object is stored as passed in, so changes made through getInfo()
 * reach it.
 */
package com.tencent.midas.oversea.network.modle;

import com.tencent.midas.oversea.network.http.APBaseHttpAns;

import org.json.JSONObject;

/** An order answer: the bill number, the channel's info, the amount and its currency. */
public class APOverSeaOrderAns extends APBaseHttpAns {
    private final String billno;
    private final JSONObject info;
    private final String amount;
    private final String currentType;

    public APOverSeaOrderAns(int resultCode, String resultMessage, String billno, JSONObject info, String amount,
            String currentType) {
        // Every order answer has the request key "order", which observers can compare against
        // getHttpReqKey().
        super("order", resultCode, resultMessage);
        this.billno = billno;
        this.info = info;
        this.amount = amount;
        this.currentType = currentType;
    }

    public String getBillno() {
        return billno;
    }

    public JSONObject getInfo() {
        return info;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrentType() {
        return currentType;
    }
}
