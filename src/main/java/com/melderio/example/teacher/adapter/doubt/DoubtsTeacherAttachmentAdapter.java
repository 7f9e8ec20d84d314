/*
 * Adds nothing to ReplyTeacherAttachmentAdapter and only passes the context, listener and
 * attachment list to it, so question attachments render and respond exactly as a reply's do.
 */
package com.melderio.example.teacher.adapter.doubt;

import android.content.Context;
import android.view.View;

import com.melderio.example.teacher.dao.DoubtListData;

import java.util.List;

/**
 * The files attached to a doubt's question: thumbnails like a reply's, opened full screen on a tap.
 */
public class DoubtsTeacherAttachmentAdapter extends ReplyTeacherAttachmentAdapter {

    public DoubtsTeacherAttachmentAdapter(Context mContext, View.OnClickListener onClickListener, List<DoubtListData.DoubtsBean.UpdatesBean.AttachmentsBean> list) {
        super(mContext, onClickListener, list);
    }
}
