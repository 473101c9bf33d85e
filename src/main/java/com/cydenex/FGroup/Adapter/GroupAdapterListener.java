/*
 * Callbacks that a group list adapter such as FindAdapter makes when a row, its image, or its
 * collect, focus or join button is tapped, each with the group and its adapter position.
 */
package com.cydenex.FGroup.Adapter;

import com.cydenex.FGroup.Bean.GroupBean;

public interface GroupAdapterListener {
    void willPreviewContent(GroupBean model, int position);

    void willPreviewGroup(GroupBean model, int position);

    void willCollect(GroupBean model, int position);

    void willCancelCollect(GroupBean model, int position);

    void willFocus(GroupBean model, int position);

    void willCancelFocus(GroupBean model, int position);

    void willJoin(GroupBean model,int position);

    void willCancelJoin(GroupBean model, int position, boolean forceCancel);
}
