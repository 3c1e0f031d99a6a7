/*
 * Handles a click on the tourist dialog. It dismisses the dialog, then sends a tourist stat with
 * code 1, built from the host TouristInfo's reporter and stat fields.
 */
package com.torsato.tourist;

import android.content.DialogInterface;
import android.util.Log;

class TouristDialogClickListener implements DialogInterface.OnClickListener {
    final TouristInfo host;
    TouristDialogClickListener(TouristInfo host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(TouristReporter.logTag, "l touristStat...02");
        dialog.dismiss();
        TouristReporter.sendTouristStat(host.reporter, 1, host.statData, host.statInfo, host.statExtra);
    }
}
