/*
 * Binds animals to RecyclerView rows showing a photo, a name, a description, the owner's avatar
 * and nickname, a status badge and, for adoptable animals, a price block. refresh(list) replaces
 * the list, loadMore appends to it, and refresh(position, animal) swaps one item and redraws only
 * that row. The main photo uses a load guarded by the ImageView tag. The owner avatar is either a
 * full URL used as is or a path placed after the image host. A tap on a row reports the animal and
 * its current layout position to OnAnimalClickListener.
 */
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
    /**
     * Null until data arrives, which getItemCount counts as zero. refresh(list) stores the
     * caller's list itself, so loadMore and refresh(position, animal) change that same list.
     */
    private List<RYAnimalBean> animals;
    private OnAnimalClickListener listener;

    public AnimalAdapter(Context context, OnAnimalClickListener listener) {

        this.context = context;
        this.listener = listener;
    }

    public void refresh(List<RYAnimalBean> users) {

        this.animals = users;
        notifyDataSetChanged();
    }

    /**
     * Unlike refresh, this appends to the current list, creating it first if no list was set yet.
     */
    public void loadMore(List<RYAnimalBean> users) {

        if(animals == null)
            animals = new ArrayList<>();
        animals.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no list is set or position is not below its size. Otherwise it replaces
     * the item and rebinds only that row.
     */
    public void refresh(int position, RYAnimalBean animal) {

        if(animals != null && animals.size() > position) {

            animals.set(position, animal);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {

        return animals == null ? 0 : animals.size();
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

        final AnimalHolder animalHolder = (AnimalHolder)holder;
        // Captured final so the click listener reports the bean this row was bound with.
        final RYAnimalBean animal = animals.get(position);

        // The main photo asks the image host for an m_mfit resize to 500 by 500, e.g. photo
        // "p.png" becomes ".../p.png?x-oss-process=image/resize,m_mfit,h_500,w_500".
        final String urlString =
                FGStringBuilder.getFormat().append("http://img.app-host.example/").append(animal.getPhoto())
                        .append("?x-oss-process=image/resize,m_mfit,h_").append("500")
                        .append(",w_").append("500").build();
        // The tag marks which URL this holder now wants, and onResourceReady draws only a result
        // whose URL still matches, so a load started for a recycled row is dropped.
        animalHolder.photoView.setTag(urlString);
        // The SimpleTarget below sets neither the placeholder nor the error image, so the default
        // avatar is set here: it shows while the image loads and stays if the load fails.
        animalHolder.photoView.setImageResource(R.mipmap.default_avatar);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).
                error(R.mipmap.default_avatar).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(urlString).apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        if (animalHolder.photoView.getTag() != null && animalHolder.photoView.getTag().equals(urlString))
                            animalHolder.photoView.setImageDrawable(resource);
                    }
                });
        if(animal.getUserphoto() != null) {
            String pattern = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
            boolean isUrl = Pattern.compile(pattern).matcher(animal.getUserphoto()).matches();
            String master = isUrl ? animal.getUserphoto() : FGStringBuilder.getFormat().append("http://img.app-host.example/").append(animal.getUserphoto()).build();
            RequestOptions options1 = new RequestOptions().placeholder(R.mipmap.default_avatar).
                    error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
            // into(ImageView) lets Glide replace any earlier request on this recycled view, so the
            // owner avatar needs no tag check.
            Glide.with(context).load(master).apply(options1).into(animalHolder.masterphotoView);
            animalHolder.masterphotoView.setVisibility(View.VISIBLE);
        }
        if(animal.getUsernickname() != null) {
            animalHolder.masterView.setText("小主：" + animal.getUsernickname());
            animalHolder.masterView.setVisibility(View.VISIBLE);
        }
        // Status overrides the visibility set just above. Status 1 hides the owner's name and
        // avatar and shows the dxy badge, and status 2 shows them with the syz badge. Any other
        // value keeps what the earlier checks or an earlier binding left.
        if(animal.getStatus().equals(1)){
            animalHolder.syzView.setVisibility(View.GONE);
            animalHolder.dxyView.setVisibility(View.VISIBLE);
            animalHolder.masterView.setVisibility(View.GONE);
            animalHolder.masterphotoView.setVisibility(View.GONE);
        }else if(animal.getStatus().equals(2)){
            animalHolder.syzView.setVisibility(View.VISIBLE);
            animalHolder.dxyView.setVisibility(View.GONE);
            animalHolder.masterView.setVisibility(View.VISIBLE);
            animalHolder.masterphotoView.setVisibility(View.VISIBLE);
        }

        animalHolder.nameView.setText(animal.getName());
        animalHolder.desView.setText(animal.getAnimal_des());

        // Only adopt equal to 1 shows the price block and adds the city to the name. For example,
        // name "A", city "B" and adoptprice 100 show "A-B" and "补偿金：¥100".
        if(animal.getAdopt()!= null && animal.getAdopt().equals(1)){
            animalHolder.adoptprice.setVisibility(View.VISIBLE);
            animalHolder.txtadopt.setText("补偿金："+"¥"+animal.getAdoptprice().toString());
            animalHolder.txtshouhu.setText("守护金："+"¥"+animal.getShouhuprice().toString());
            animalHolder.txtshouhunum.setText("守护期数:"+animal.getShouhunum()+"期");
            animalHolder.nameView.setText(animal.getName() + "-" + animal.getAncity());
        } else {
            animalHolder.adoptprice.setVisibility(View.GONE);
        }

        animalHolder.clicklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    // getLayoutPosition is read at tap time, so the index reflects the row's
                    // current place even after inserts or moves since binding.
                    listener.willPreviewAnimal(animal, animalHolder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Every row uses the same layout, so a single view type lets any holder be recycled for any
     * row.
     */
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
