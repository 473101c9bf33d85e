/*
 * Shows the users linked to one animal in a four-column grid. newInstance puts the animal id in
 * the argument bundle, afterUI reads it back, and getMasters requests the users for that animal.
 * On success, the parsed list is handed to the adapter. Tapping a user opens UserActivity with
 * that user's id, and failures appear as short toasts.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Adapter.AnimalMasterAdapter;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;

import java.util.List;

public class RYMasterFragment extends FGBaseFragment {

    private RecyclerView recyclerView;
    private List<UserBean> masters;
    private AnimalMasterAdapter masterAdapter;
    private String animalid;
    /**
     * Stores the id under "animalid" for afterUI to read back. The id must be a decimal integer
     * string, because getMasters passes it to Integer.parseInt, which throws on null or
     * non-numeric text.
     */
    public static RYMasterFragment newInstance(String aid){
        RYMasterFragment fragment = new RYMasterFragment();
        Bundle arg = new Bundle(1);
        arg.putString("animalid",aid);
        fragment.setArguments(arg);
        return fragment;
    }
    @Override
    protected void prepareUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_managers);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void afterUI() {
        // getArguments() holds "animalid" only when the fragment was built through newInstance.
        // recyclerView must already be set by prepareUI before the adapter is attached below.
        animalid = getArguments().getString("animalid");
        masterAdapter = new AnimalMasterAdapter(getActivity(), new AnimalMasterAdapter.OnMasterClickListener() {
            @Override
            public void willPreviewMember(UserBean master, int position) {
                Intent intent = new Intent(getActivity(),UserActivity.class);
                intent.putExtra("USER_ID",master.getUserid());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(masterAdapter);

        getMasters();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_ry_managers;
    }


    private void getMasters(){
        FGRequest.getAnimalMaster(Integer.parseInt(animalid),0,40, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {

                // The callback can arrive after the fragment has been detached, when getActivity()
                // returns null. Returning early avoids posting the toast to an activity that is
                // gone.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("获取信息失败\n检查网络后再试!");
                    }
                });

            }

            @Override
            public void netSuccess(final String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        // Only retCode 200 counts as success, and the parsed list then replaces
                        // both masters and the adapter contents. Any other code shows the server's
                        // retDesc as a toast instead.
                        if(200 == responseBean.getRetCode()){

                            List<UserBean> users = ResponseBean.objectArrayInstance(responseBean.getData(),UserBean.class);
                            if(masterAdapter != null){
                                masters = users;
                                masterAdapter.refresh(masters);
                            }

                        }else{
                            showToastShortTime(responseBean.getRetDesc());
                        }

                    }
                });


            }
        });
    }

}
