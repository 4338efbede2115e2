/*
 * Shows several RemoconFragments over one shared connection on a single screen. The fragment
 * classes arrive as a Class[] extra named "FRAGMENTS", and each is built through its public
 * (Connection) constructor with mConnection. The first one is shown, and the Change menu item,
 * visible only when there are two or more, cycles through them. Data callbacks from the connection
 * are posted to the UI thread and forwarded only to the current fragment, and only while it is
 * visible.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiControlActivity extends RemoconActivity {
    List<RemoconFragment> mFragmentList = new ArrayList<>();
    RemoconFragment mCurrentFragment;
    int currentNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments take this activity's connection in their constructors and are made again
        // below, so none is restored from a saved state (after a rotation, say).
        super.onCreate(null);
        setContentView(R.layout.activity_multi_control);
        Class[] fragments = (Class[]) getIntent().getSerializableExtra("FRAGMENTS");

        // A missing extra leaves the list empty, and the activity finishes below.
        if (fragments != null) {
            for (Class cls : fragments) {
                try {
                    // Classes without a public (Connection) constructor, or whose construction
                    // throws, are skipped without notice.
                    Constructor cons = cls.getConstructor(Connection.class);
                    mFragmentList.add((RemoconFragment) cons.newInstance(mConnection));
                } catch (Exception e) {
                }
            }
        }

        // Finishing on an empty list keeps changeFragment from indexing into an empty list.
        if (mFragmentList.size() == 0) {
            finish();
        } else {
            currentNo = 0;
            changeFragment();
        }
    }

    @Override
    public void onConnect() {

    }


    @Override
    public void onReceive(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages arriving while no fragment is visible, or before the first transaction
                // runs, are dropped; fragments that are not current never receive them.
                if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
                    mCurrentFragment.onReceive(data);
                }
            }
        });

    }

    @Override
    public void onReceiveJson(final JSONObject json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
                    mCurrentFragment.onReceiveJson(json);
                }
            }
        });
    }

    @Override
    public void onReceiveJsonResponse(final JSONObject json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
                    mCurrentFragment.onReceiveJsonResponse(json);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_multi_control, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem changemenuItem = menu.findItem(R.id.menuitem_Change);
        // With a single fragment there is nothing to switch to, so the item is hidden.
        changemenuItem.setVisible(mFragmentList.size() >= 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuitem_Change:
                SwitchFragment();
                break;
        }
        return true;
    }

    private void SwitchFragment() {
        currentNo++;
        // Wraps around: with 3 fragments the index goes 0, 1, 2, 0.
        if (currentNo >= mFragmentList.size()) currentNo = 0;

        changeFragment();
    }

    private void changeFragment() {
        // Fragments are kept in the list and reused, so each keeps its instance state across
        // switches while its view is rebuilt.
        mCurrentFragment = mFragmentList.get(currentNo);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.container_multi_control, mCurrentFragment, "fragment");
        // commit is asynchronous, so the new fragment becomes visible, and starts receiving data,
        // only when the transaction has run.
        transaction.commit();
    }
}
