package com.ralrovik.tag;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.ralrovik.tag.db.DBTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTestTest {
    @Test
    public void openingCreatesTheFourModes() {
        DBTest db = new DBTest(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.mode_Notes();
        assertEquals(4, c.getCount());
        c.moveToFirst();
        assertEquals("Etiquette Mode", c.getString(1));
        c.close();
        db.close();
    }
}
