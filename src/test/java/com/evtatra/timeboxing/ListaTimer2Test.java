/*
 * Tests ListaTimer2, the list of timers saved in DbHandler2. The list shows one row per timer, and
 * tapping a row opens a dialog: the negative answer keeps the timer, while the positive one
 * deletes it, shows a toast and reloads the list.
 */
package com.evtatra.timeboxing;

import static com.evtatra.timeboxing.TestSupport.clickLatestDialogButton;
import static com.evtatra.timeboxing.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ListaTimer2, the saved timers of DbHandler2 (reached by intent only). */
@RunWith(RobolectricTestRunner.class)
public class ListaTimer2Test {

    @Test
    public void tapThenOkDeletesThatTimerAndRefreshes() {
        DbHandler2 db = new DbHandler2(RuntimeEnvironment.getApplication());
        db.AddNewTimer("Run", "07:30", "01-Dec-2026", "00:25:00");
        db.AddNewTimer("Swim", "08:00", "02-Dec-2026", "00:40:00");
        Activity list = Robolectric.buildActivity(ListaTimer2.class).setup().get();
        ListView listView = list.findViewById(R.id.user_list);
        // Two saved timers give two list rows.
        assertEquals(2, listView.getAdapter().getCount());

        tapRow(list, 0);
        clickLatestDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative answer deletes nothing.
        assertEquals(2, db.GetAllTimer().size());

        tapRow(list, 0);
        clickLatestDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("DELETE SUCCESSFUL", ShadowToast.getTextOfLatestToast());
        // The adapter is refreshed in place, and the remaining row is Swim.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Swim", db.GetAllTimer().get(0).get("nome_timer"));
    }
}
