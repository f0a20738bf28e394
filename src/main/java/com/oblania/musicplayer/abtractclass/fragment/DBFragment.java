package com.oblania.musicplayer.abtractclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.musicplayer.R;
import com.oblania.musicplayer.view.DividerItemDecoration;

/**
 * A screen of the app. A first tab loads as soon as its view exists, the other tabs when they are
 * shown; loading runs once until refreshData resets it.
 */
public abstract class DBFragment extends Fragment {

    public View rootView;
    private boolean dataLoaded;
    private boolean firstTab;

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void findView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onExtractData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = onInflateLayout(inflater, container, savedInstanceState);
        findView();
        if (firstTab) {
            startLoadData();
        }
        return rootView;
    }

    /** A vertical list with dividers, rows of a fixed height. */
    protected void setUpList(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.alpha_vertical_divider)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void onExtractData() {
    }

    public void startLoadData() {
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setFirstTab(boolean firstTab) {
        this.firstTab = firstTab;
    }

    public void onTabShown() {
        startLoadData();
    }

    public void refreshData() {
        setDataLoaded(false);
        startLoadData();
    }

    /** force: the device is online again, so the data is loaded anew. */
    public void onNetworkStateChanged(boolean force) {
        if (force) {
            refreshData();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean isShowingProgress() {
        return false;
    }
}
