package com.ralravel.zalo.zalosdk.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** The page that lists the banks a payment page offers. */
public class ZBankPager extends LinearLayout {
    private final ArrayList<String> banks = new ArrayList<String>();

    public ZBankPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBank(String bank) {
        banks.add(bank);
    }
}
