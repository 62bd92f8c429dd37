// Stand-in for the AdWords conversion reporter (not rebuilt): the member the project calls, logging only.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean repeatable) {
        Log.d("AdWords", conversionId + " " + label + " " + value + " " + repeatable);
    }
}
