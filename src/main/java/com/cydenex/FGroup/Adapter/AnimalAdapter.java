package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydenex.FGroup.Bean.RYAnimalBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AnimalAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RYAnimalBean> groups;
    private OnAnimalClickListener listener;

    public AnimalAdapter(Context context, OnAnimalClickListener listener) {

        this.context = context;
        this.listener = listener;
    }

    public void refresh(List<RYAnimalBean> users) {

        this.groups = users;
        notifyDataSetChanged();
    }

    public void loadMore(List<RYAnimalBean> users) {

        if(groups == null)
            groups = new ArrayList<>();
        groups.addAll(users);
        notifyDataSetChanged();
    }

    public void refresh(int position, RYAnimalBean user) {

        if(groups != null && groups.size() > position) {

            groups.set(position, user);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {

        return groups == null ? 0 : groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = View.inflate(context, R.layout.adapter_animals, null);
        return new AnimalHolder(view);
    }

    public interface OnAnimalClickListener {

        void willPreviewAnimal(RYAnimalBean bean, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final AnimalHolder udHolder = (AnimalHolder)holder;
        final RYAnimalBean groupBean = groups.get(position);

        final String urlString =
                FGStringBuilder.getFormat().append("http://img.app-host.example/").append(groupBean.getPhoto())
                        .append("?x-oss-process=image/resize,m_mfit,h_").append("500")
                        .append(",w_").append("500").build();
        udHolder.photoView.setTag(urlString);
        // The SimpleTarget below sets neither the placeholder nor the error image, so the default
        // avatar is set here: it shows while the image loads and stays if the load fails.
        udHolder.photoView.setImageResource(R.mipmap.default_avatar);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).
                error(R.mipmap.default_avatar).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(urlString).apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        if (udHolder.photoView.getTag() != null && udHolder.photoView.getTag().equals(urlString))
                            udHolder.photoView.setImageDrawable(resource);
                    }
                });
        if(groupBean.getUserphoto() != null) {
            String pattern = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
            boolean isUrl = Pattern.compile(pattern).matcher(groupBean.getUserphoto()).matches();
            String master = isUrl ? groupBean.getUserphoto() : FGStringBuilder.getFormat().append("http://img.app-host.example/").append(groupBean.getUserphoto()).build();
            RequestOptions options1 = new RequestOptions().placeholder(R.mipmap.default_avatar).
                    error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(master).apply(options1).into(udHolder.masterphotoView);
            udHolder.masterphotoView.setVisibility(View.VISIBLE);
        }
        if(groupBean.getUsernickname() != null) {
            udHolder.masterView.setText("小主：" + groupBean.getUsernickname());
            udHolder.masterView.setVisibility(View.VISIBLE);
        }
        if(groupBean.getStatus().equals(1)){
            udHolder.syzView.setVisibility(View.GONE);
            udHolder.dxyView.setVisibility(View.VISIBLE);
            udHolder.masterView.setVisibility(View.GONE);
            udHolder.masterphotoView.setVisibility(View.GONE);
        }else if(groupBean.getStatus().equals(2)){
            udHolder.syzView.setVisibility(View.VISIBLE);
            udHolder.dxyView.setVisibility(View.GONE);
            udHolder.masterView.setVisibility(View.VISIBLE);
            udHolder.masterphotoView.setVisibility(View.VISIBLE);
        }

        udHolder.nameView.setText(groupBean.getName());
        udHolder.desView.setText(groupBean.getAnimal_des());

        if(groupBean.getAdopt()!= null && groupBean.getAdopt().equals(1)){
            udHolder.adoptprice.setVisibility(View.VISIBLE);
            udHolder.txtadopt.setText("补偿金："+"¥"+groupBean.getAdoptprice().toString());
            udHolder.txtshouhu.setText("守护金："+"¥"+groupBean.getShouhuprice().toString());
            udHolder.txtshouhunum.setText("守护期数:"+groupBean.getShouhunum()+"期");
            udHolder.nameView.setText(groupBean.getName() + "-" + groupBean.getAncity());
        } else {
            udHolder.adoptprice.setVisibility(View.GONE);
        }

        udHolder.clicklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.willPreviewAnimal(groupBean, udHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }



    private class AnimalHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private ImageView dxyView;
        private ImageView syzView;
        private TextView nameView;
        private TextView desView;
        private ImageView masterphotoView;
        private TextView masterView;
        private LinearLayout adoptprice;
        private TextView txtadopt;
        private TextView txtshouhu;
        private TextView txtshouhunum;
        private LinearLayout clicklayout;
        AnimalHolder(View view) {

            super(view);
            photoView = view.findViewById(R.id.img_animalphoto);
            dxyView = view.findViewById(R.id.img_dxy);
            syzView = view.findViewById(R.id.img_syz);
            masterphotoView = view.findViewById(R.id.img_master_photo);
            desView = view.findViewById(R.id.txt_des);
            nameView = view.findViewById(R.id.txt_name);
            masterView = view.findViewById(R.id.txt_master_name);
            adoptprice = view.findViewById(R.id.adoptprice);
            txtadopt = view.findViewById(R.id.txt_adopt);
            txtshouhu = view.findViewById(R.id.txt_shouhu);
            txtshouhunum = view.findViewById(R.id.txt_shouhunum);
            clicklayout = view.findViewById(R.id.clicklayout);
        }
    }
}
