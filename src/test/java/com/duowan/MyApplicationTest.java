/*
 * Checks under Robolectric that MyApplication's accessors read the test app's setup. The running
 * application is the singleton, the version, user-agent suffix and channel id come out as the
 * build declares them, and an absent meta-data key yields null.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startsFromManifest() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertEquals(1, MyApplication.getVersionCode());
        assertEquals("1.0", MyApplication.getInstance().getPackageInfo().versionName);
        assertEquals("official", MyApplication.getInstance().getUserAgentSuffix());
        assertEquals("coc", MyApplication.getInstance().getChannelId());
        assertNull(MyApplication.getMetaValue("NO_SUCH_KEY"));
    }
}
