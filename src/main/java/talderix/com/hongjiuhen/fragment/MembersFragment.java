/*
 * Fragment that shows only the inflated fragment_members layout, with no state or behaviour of its
 * own.
 */
package talderix.com.hongjiuhen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talderix.com.hongjiuhen.R;

/*
会员
 */
public class MembersFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False because the fragment manager adds the returned view to container itself.
        return inflater.inflate(R.layout.fragment_members, container, false);
    }
}
