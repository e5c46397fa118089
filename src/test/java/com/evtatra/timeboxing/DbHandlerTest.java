/*
 * Robolectric checks of the three database helpers on the test application's context: adds, exact
 * name lookups, and updates and deletes by row id. Rows are numbered from 1 in insert order, and
 * the id arguments rely on that.
 */
package com.evtatra.timeboxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three databases: exact name checks, and updates and deletes that touch the given id only. */
@RunWith(RobolectricTestRunner.class)
public class DbHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void workoutNamesAndIds() {
        DbHandler db = new DbHandler(context);
        db.AddNewWorkout("Box", "3", "3:0", "1:0");
        db.AddNewWorkout("Run", "1", "5:0", "0:30");
        assertTrue(db.isExists("Box"));
        // Lookups are exact, so a difference in case or a trailing space means no match.
        assertFalse(db.isExists("box"));
        assertFalse(db.isExists("Box "));

        // UpdateWorkout returns the number of rows changed: 1 for an existing id, 0 for id 7,
        // which was never added.
        assertEquals(1, db.UpdateWorkout(2, "Jog", "2", "4:0", "0:20"));
        assertEquals(0, db.UpdateWorkout(7, "None", "1", "1:0", "1:0"));
        // Row 1 is untouched by the update to row 2.
        assertEquals("Box", db.ViewWorkout("1").getString(1));
        assertEquals("4:0", db.ViewWorkout("2").getString(3));

        // After id 1 is deleted, the only remaining row is the renamed one.
        db.DeleteWorkout(1);
        assertEquals(1, db.GetAllWorkout().size());
        assertEquals("Jog", db.GetAllWorkout().get(0).get("nome_work"));
    }

    @Test
    public void timerNamesAndIds() {
        DbHandler2 db = new DbHandler2(context);
        db.AddNewTimer("Run", "07:30", "01-Dec-2026", "00:25:00");
        db.AddNewTimer("Swim", "08:00", "02-Dec-2026", "00:40:00");
        assertTrue(db.isExistsTimer("Run"));
        assertFalse(db.isExistsTimer("run"));

        // Deleting id 2 leaves row 1, with its time in column 2.
        db.DeleteTimer(2);
        assertEquals(1, db.GetAllTimer().size());
        assertEquals("07:30", db.ViewTimer("1").getString(2));
    }

    @Test
    public void countdownNamesAndIds() {
        DbHandler3 db = new DbHandler3(context);
        db.AddNewDown("Tea", "0", "3", "30", "00:03:30");
        db.AddNewDown("Eggs", "0", "6", "0", "00:06:00");
        assertTrue(db.isExistsDown("Tea"));
        // A prefix of a saved name does not match.
        assertFalse(db.isExistsDown("Te"));

        // Only the minutes change; the formatted column is stored as passed, here still 00:03:30.
        assertEquals(1, db.UpdateDown(1, "Tea", "0", "4", "0", "00:03:30"));
        assertEquals("4", db.ViewDown("1").getString(3));
        assertEquals("6", db.ViewDown("2").getString(3));

        db.DeleteDown(2);
        assertEquals(1, db.GetAllDown().size());
        assertFalse(db.isExistsDown("Eggs"));
    }
}
