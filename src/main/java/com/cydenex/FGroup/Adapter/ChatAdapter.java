/*
 * Backs a chat list of Message items using one row layout, reusing row views through a ViewHolder
 * kept in the tag. getView inflates or reuses a row, fills the holder once per new row, then lets
 * the Message draw itself through showMessage with that holder and the context. The row most
 * recently returned is kept in a field, and getItemId returns that view's id when it exists,
 * otherwise the position; ids are declared stable.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydenex.FGroup.Bean.Message;
import com.cydenex.FGroup.R;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout inflated for each new row, taken from the constructor.
     */
    private int resourceId;
    /**
     * Last row view returned by getView, shared across all positions; null until the first getView
     * call.
     */
    private View view;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }


    @Override
    public long getItemId(int position) {
        if(view != null){
            return view.getId();
        }

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent; a new holder is created and filled only here, while
            // recycled rows reuse the one in their tag.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.leftMessage = view.findViewById(R.id.layout_left_message);
            viewHolder.rightMessage = view.findViewById(R.id.layout_right_message);
            viewHolder.leftPanel = view.findViewById(R.id.layout_left_panel);
            viewHolder.rightPanel = view.findViewById(R.id.layout_right_panel);
            viewHolder.sending = view.findViewById(R.id.pb_sending);
            viewHolder.error = view.findViewById(R.id.iv_error);
            viewHolder.sender = view.findViewById(R.id.tv_sender);
            viewHolder.systemMessage = view.findViewById(R.id.tv_prompt);
            viewHolder.rightDesc = view.findViewById(R.id.tv_right_desc);
            viewHolder.selfAvatar = view.findViewById(R.id.iv_right_avatar);
            viewHolder.senderAvatar = view.findViewById(R.id.iv_left_avatar);
            viewHolder.selfAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            view.setTag(viewHolder);
        }

        // Positions past the end are skipped, and a null item leaves the row's views as they were.
        if(position < getCount()) {
            Message message = getItem(position);
            if(message != null) {
                message.showMessage(viewHolder, getContext());
            }
        }

        return view;
    }

    /**
     * Handed to each Message's showMessage together with the context; holds the left and right
     * panels, avatars, sending progress, error icon and system prompt of one row.
     */
    public class ViewHolder{
        public ImageView error;
        public TextView rightDesc;
        public ImageView senderAvatar;
        public ImageView selfAvatar;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public TextView sender;
        public TextView systemMessage;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public ProgressBar sending;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
