/*
 * Plain JUnit tests. The phone pattern must accept two well-formed numbers and reject six bad
 * ones: empty, wrong second digit, ten digits, twelve digits, a letter and a leading space. Two
 * immediate clicks must give one accepted and one refused.
 */
package talderix.com.hongjiuhen.gongju;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GongjuTest {
    @Test
    public void isMobileAcceptsMainlandNumbersOnly() {
        for (String good : new String[]{"13800138000", "19912345678"}) {
            assertTrue(good, Regular.isMobile(good));
        }
        for (String bad : new String[]{"", "12800138000", "1380013800", "138001380001", "1380013800a", " 13800138000"}) {
            assertFalse(bad, Regular.isMobile(bad));
        }
    }

    @Test
    public void quickSecondClickIsRefused() {
        final int[] clicks = new int[2];
        NoMoreClickListener listener = new NoMoreClickListener() {
            @Override
            protected void OnMoreClick(View v) {
                clicks[0]++;
            }

            @Override
            protected void OnMoreErrorClick() {
                clicks[1]++;
            }
        };
        // The subclass never reads the view, so null works, and the two calls come well within
        // 1000 ms.
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }
}
