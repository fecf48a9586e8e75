/*
 * Checks ClientIdDao's storage: with nothing saved it reads null, a second save replaces the
 * first, and the value survives into a new ClientIdDao on the same Context until clearClientId.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientIdDaoTest {

    @Test
    public void theLastClientIdSavedIsReadBackUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        ClientIdDao dao = new ClientIdDao(context);
        assertNull(dao.getClientId());
        dao.saveClientId("c-1");
        dao.saveClientId("c-2");
        // A new dao on the same context must read c-2, so the id cannot be held only in a field of
        // the first instance.
        assertEquals("c-2", new ClientIdDao(context).getClientId());
        dao.clearClientId();
        // After clearing, the original instance reads null again.
        assertNull(dao.getClientId());
    }
}
