/*
 * Base fragment that inflates its layout once and keeps the view, so later onCreateView calls
 * return the same view. The subclass hooks bindLayoutId and prepareUI run only during that first
 * inflation, while afterUI runs on each onActivityCreated. The toast helpers post to the
 * activity's UI thread, so they can be called from other threads while the fragment is attached.
 */
package com.cydenex.FGroup.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class FGBaseFragment extends Fragment {
    private View contentView;

    protected abstract int bindLayoutId();         //绑定layoutID
    protected abstract void prepareUI(View view);  //准备UI
    protected abstract void afterUI();             //UI准备完毕

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view skips inflation, so prepareUI's setup and any state held in the view
        // survive view recreation.
        if (contentView == null) {
            contentView = inflater.inflate(bindLayoutId(), null);
            prepareUI(contentView);
        }
        // A View may have only one parent, and adding a view that still has one throws
        // IllegalStateException, so the cached view is detached from its previous container first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterUI();
    }

    protected void showToastShortTime(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showToastLongTime(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
