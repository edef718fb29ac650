/*
 * Checks DBTaro's purchase flags in the shipped database. A spread's own flag, set through
 * updateTaro with the spread's purchase key, holds unless the bundle flag is set, and both flags
 * survive a close and reopen. A failed copy of the file throws from open, and the next open copies
 * the file again with its shipped flags.
 */
package com.ixdetro.transurfingfree.model.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixdetro.transurfingfree.AppHost;
import com.ixdetro.transurfingfree.model.data.TaroKoloda;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The purchase flags of the shipped taro.sqlite, where the bundle flag overrides a spread's own. */
@RunWith(RobolectricTestRunner.class)
public class DBTaroTest {

    private DBTaro taro;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        taro = DBTaro.getInstance(RuntimeEnvironment.getApplication());
        taro.open();
    }

    /**
     * Checks each spread twice, through getAllKoloda and through getTaroPurch, which takes a
     * 1-based spread number; flags[0] is spread 1.
     */
    private void assertFlags(int... flags) {
        List<TaroKoloda> spreads = taro.getAllKoloda();
        for (int i = 0; i < flags.length; i++) {
            assertEquals("spread " + (i + 1), flags[i], spreads.get(i).getKupil());
            assertEquals("spread " + (i + 1), flags[i], taro.getTaroPurch(i + 1));
        }
    }

    @Test
    public void aSpreadsOwnFlagHoldsUnlessTheBundleIsBought() throws Exception {
        assertFlags(1, 0, 0, 0, 0, 0, 0);
        // Only the fourth flag changes, so the t3 key belongs to spread 4.
        taro.updateTaro("com.ixdetro.transurfingfree.t3", true);
        assertFlags(1, 0, 0, 1, 0, 0, 0);

        taro.updateTaroBundle(true);
        assertFlags(1, 1, 1, 1, 1, 1, 1);
        taro.close();
        taro.open();
        assertFlags(1, 1, 1, 1, 1, 1, 1);

        // Clearing the bundle brings back each spread's own flag, so spread 4 stays bought.
        taro.updateTaroBundle(false);
        assertFlags(1, 0, 0, 1, 0, 0, 0);
        taro.close();
    }

    @Test
    public void aFailedCopyReachesTheCallerAndTheNextOpenCopiesAgain() throws Exception {
        taro.close();
        File dir = RuntimeEnvironment.getApplication().getDatabasePath("taro.sqlite").getParentFile();
        for (File file : dir.listFiles()) {
            file.delete();
        }
        // Replacing the databases folder with a plain file of the same name makes the copy fail.
        assertTrue(dir.delete() && dir.createNewFile());
        assertThrows(IOException.class, taro::open);

        // With the blocking file gone, open copies the shipped database again, and spread 4's
        // earlier purchase is no longer there.
        dir.delete();
        taro.open();
        assertFlags(1, 0, 0, 0, 0, 0, 0);
        taro.close();
    }
}
