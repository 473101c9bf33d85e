/*
 * Lists box managers in a RecyclerView, each row showing the manager's nickname and avatar.
 * refresh keeps the caller's list and redraws all rows, and refresh(position, manager) replaces
 * one entry. On bind, the photo value is used as-is when it is a full http or https URL, or
 * appended to the image host prefix otherwise. Glide then loads it straight into the row's
 * ImageView with the default avatar as placeholder and error image.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoxManagerAdapter extends RecyclerView.Adapter {

    private List<UserBean> managers;
    private Context context;

    public BoxManagerAdapter(Context context) {
        this.context = context;
    }

    public void refresh(List<UserBean> managers) {
        this.managers = managers;
        this.notifyDataSetChanged();
    }

    /**
     * A null list or a position at or past the end is ignored without redrawing.
     */
    public void refresh(int position, UserBean manager) {
        if (managers != null && managers.size() > position) {
            managers.set(position, manager);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        if (managers == null) {
            return 0;
        }
        return managers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.adapter_managers, null);
        return new BoxMaHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        BoxMaHolder holder = (BoxMaHolder) baseHolder;
        final UserBean manager = managers.get(position);
        holder.manameView.setText(manager.getUsernickname());
        // Assigned exactly once in one of the two branches below.
        final String url;

        // Full http(s) URLs are used as-is, anything else is treated as an image path
        String reg = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";

        // The pattern is compiled on every bind, and the photo value is passed straight to
        // matcher, so each manager needs a non-null photo string.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(manager.getUserphoto());
        if (matcher.matches()) {
            url = manager.getUserphoto();
        } else {
            url = FGStringBuilder.getFormat()
                    .append("http://images.example/")
                    .append(manager.getUserphoto())
                    .build();
        }

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Loading straight into the ImageView lets Glide replace the row's earlier request on
        // rebind, so no tag check is used here.
        Glide.with(context).load(url).apply(options).into(holder.photoView);

    }

    private class BoxMaHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private TextView manameView;

        BoxMaHolder(View view) {
            super(view);

            photoView = view.findViewById(R.id.iv_avatar);
            manameView = view.findViewById(R.id.txt_manager_name);
        }
    }

}
