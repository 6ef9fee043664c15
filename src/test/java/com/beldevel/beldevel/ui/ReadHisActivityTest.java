/*
 * Saves deal items into the read history through BaseinfoManager, then opens ReadHisActivity and
 * checks the listed rows. It also checks that tapping a row starts DetailActivity and that
 * clearing through the confirmation dialog empties both the list and the stored history. The
 * helpers build rows with the adapter's getView and drive the clear button and its dialog.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.models.BaseinfoManager;
import com.beldevel.beldevel.models.DealItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadHisActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsHistoryOpensDetailAndClears() {
        // The same id is saved twice, yet only two rows appear, with 耳机 first, so a repeated deal
        // is not listed again.
        save("200122", "耳机");
        save("200113", "鱼油");
        save("200122", "耳机");

        ReadHisActivity activity = Robolectric.buildActivity(ReadHisActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.read_his_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("耳机", title(list, 0));
        assertEquals("鱼油", title(list, 1));

        // Clicking the second row must start DetailActivity with that deal's id and the "hisread"
        // scene.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("200113", detail.getStringExtra("dealid"));
        assertEquals("hisread", detail.getStringExtra("fromscene"));

        // The negative button leaves both rows in place, while the positive button empties the
        // adapter and the "readhisfull" list kept in preferences.
        clickClear(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());
        clickClear(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(BaseinfoManager.getArrayListStringFromPreference("readhisfull", context).isEmpty());
    }

    private void save(String id, String title) {
        DealItem item = new DealItem();
        item.setId(id);
        item.setDealTitle(title);
        BaseinfoManager.saveItemToReadHis(item, context);
    }

    /**
     * Builds a fresh row with a null convertView and reads its title text, so no recycled view is
     * involved.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.dealTitleTextView)).getText().toString();
    }

    private static void clickClear(ReadHisActivity activity, int button) {
        activity.findViewById(R.id.empty_menu_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Draining the main looper runs any work the dialog button posted before the caller checks
        // the adapter count.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
