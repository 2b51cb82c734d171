package com.jalsavio.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalsavioProviderTest {

    @Test
    public void freshInstallSeedsTheOwner() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(Players.contentUri, new String[]{"name", "owner"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
