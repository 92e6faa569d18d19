/*
 * Only inflates its layout, detached, for the fragment manager to place. ChannelTest reaches it
 * from the switch button on the VIP view order screen and expects the member-order title.
 */
package ir.dornerix.jetmember.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zomorod.jet.R;

/**
 * The VIP member order screen.
 */
public class FragmentVipOrderMMr extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sina_fragment_vip_order_mmr, container, false);
    }
}
