/*
 * Gives the discover tab a reloadData that simply reruns DBFragment's refreshData, for callers
 * holding the base type.
 */
package com.oblania.musicplayer.fragment;

import com.oblania.musicplayer.abtractclass.fragment.DBFragment;

/** The discover tab's base. MainActivity keeps a field for it and calls these, but creates none. */
public abstract class FragmentDiscover extends DBFragment {

    public void reloadData() {
        refreshData();
    }
}
