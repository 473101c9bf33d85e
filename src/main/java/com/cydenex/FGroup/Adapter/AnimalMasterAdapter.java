/*
 * Binds an animal's members to RecyclerView rows with a nickname, an avatar and one of two tags
 * chosen by status. refresh replaces the whole list or one item. The avatar is a full URL used as
 * is or a path placed after the image host. Tapping the avatar reports the member and its
 * bind-time position to OnMasterClickListener.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.util.List;
import java.util.regex.Pattern;

public class AnimalMasterAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UserBean> masters;
    private OnMasterClickListener listener;

    public AnimalMasterAdapter(Context context, OnMasterClickListener listener) {

        this.listener = listener;
        this.context = context;
    }

    public void refresh(List<UserBean> users) {

        this.masters = users;
        notifyDataSetChanged();
    }

    /**
     * Ignored when no list is set or position is not below its size. Otherwise one item is
     * replaced and only its row is redrawn.
     */
    public void refresh(int position, UserBean user) {

        if(masters != null && masters.size() > position) {

            masters.set(position, user);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {

        return masters == null ? 0 : masters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = View.inflate(context, R.layout.adapter_animal_managers, null);
        return new AnimalMaHolder(view);
    }

    public interface OnMasterClickListener {

        void willPreviewMember(UserBean bean, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final AnimalMaHolder maHolder = (AnimalMaHolder)holder;
        final UserBean master = masters.get(position);

        maHolder.manameView.setText(master.getUsernickname());

        // Status 1 shows only the xzr tag, and every other status value shows only the qzr tag.
        if(master.getStatus().equals(1)){
            maHolder.xzrtagview.setVisibility(View.VISIBLE);
            maHolder.qzrtagview.setVisibility(View.GONE);
        }else{
            maHolder.xzrtagview.setVisibility(View.GONE);
            maHolder.qzrtagview.setVisibility(View.VISIBLE);
        }

        // Stays null when the user has no photo. Glide then gets a null model and shows the error
        // drawable, the default avatar.
        String masterPhoto = null;
        if(master.getUserphoto() != null) {
            String pattern = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
            boolean isUrl = Pattern.compile(pattern).matcher(master.getUserphoto()).matches();
             masterPhoto = isUrl ? master.getUserphoto() : FGStringBuilder.getFormat().append("http://img.app-host.example/").append(master.getUserphoto()).build();
        }
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).
                error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
        // into(ImageView) cancels the request this recycled view made earlier, so no tag
        // comparison is needed here.
        Glide.with(context).load(masterPhoto).apply(options).into(maHolder.photoView);
        maHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    // Reports the position captured at bind time, not the row's position at the
                    // moment of the tap.
                    listener.willPreviewMember(master, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }



    private class AnimalMaHolder extends RecyclerView.ViewHolder {

        private ImageView photoView,xzrtagview,qzrtagview;
        private TextView manameView;

        AnimalMaHolder(View view) {

            super(view);
            photoView = view.findViewById(R.id.iv_avatar);
            manameView = view.findViewById(R.id.txt_manager_name);
            xzrtagview = view.findViewById(R.id.xzrtag);
            qzrtagview = view.findViewById(R.id.qzrtag);
        }
    }
}
