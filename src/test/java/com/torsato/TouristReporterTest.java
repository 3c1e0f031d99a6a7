/*
 * Checks that pressing the tourist dialog's positive button closes it and sends one stat to the
 * test server carrying type 1 and the three strings given to showTouristDialog.
 */
package com.torsato;

import android.app.AlertDialog;
import android.app.Dialog;

import com.torsato.example.Heard;
import com.torsato.tourist.TouristReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TouristReporterTest extends GameSetup {
    @Test
    public void theTouristDialogButtonClosesItAndSendsTheStat() throws Exception {
        new TouristReporter().showTouristDialog(activity, "data", "info", "extra");
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The stat arrives off the main thread, so the test polls until the server holds one.
        assertTrue(Heard.until(() -> !server.stats.isEmpty()));
        JSONObject stat = server.stats.get(0);
        assertEquals("1 data info extra", stat.getInt("type") + " " + stat.getString("data") + " " + stat.getString("info")
                + " " + stat.getString("extra"));
    }
}
