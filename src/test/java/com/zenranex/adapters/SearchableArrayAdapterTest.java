/*
 * Checks that SearchableArrayAdapter's filter notifies its observers after every pass, including a
 * pass that leaves no items. The observer counts onChanged calls in a one-element array, which the
 * anonymous class can update. awaitChanges pumps the main looper until the count reaches its
 * target or five seconds pass.
 */
package com.zenranex.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.Filter;

import com.allmodulelib.model.BankAccount;
import com.zenranex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bank name search: each filtering pass is announced to the list, a pass with no match too. */
@RunWith(RobolectricTestRunner.class)
public class SearchableArrayAdapterTest {

    @Test
    public void aSearchWithNoMatchIsAnnouncedToo() throws InterruptedException {
        ArrayList<BankAccount> accounts = new ArrayList<>();
        accounts.add(new BankAccount("1", "SBI Bank", "Pune", "1001", "Amit", "SBIN0000001", "Savings"));
        accounts.add(new BankAccount("2", "HDFC Bank", "Pune", "2002", "Amit", "HDFC0000002", "Current"));
        SearchableArrayAdapter adapter = new SearchableArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.listview_raw, accounts);
        int[] changes = new int[1];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        Filter filter = adapter.getFilter();
        // Lowercase "sb" leaves one of the two accounts, so the matching ignores case.
        filter.filter("sb");
        awaitChanges(changes, 1);
        assertEquals(1, adapter.getCount());
        filter.filter("icici");
        awaitChanges(changes, 2);
        // A pass with no match still fires onChanged, which takes the count to 2, and leaves the
        // adapter empty.
        assertEquals(0, adapter.getCount());
    }

    /** Filtering runs on its own thread and publishes on the main looper. */
    private static void awaitChanges(int[] changes, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Sleeps 20 ms per round and idles the main looper so the results posted from the filter
        // thread get delivered. The assertion after the loop fails if five seconds pass first.
        while (changes[0] < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, changes[0]);
    }
}
