/*
 * Backs a list of the user's own comments; each row shows the comment text, its relative time and
 * its support count. Each row's delete icon opens a confirm dialog before asking DataRequest to
 * delete that comment on the server. The rows live in mCommentList, which resetList replaces,
 * additionList extends and deleteItem shrinks, and each of them calls notifyDataSetChanged so the
 * list redraws. The delete request does not touch mCommentList; the row disappears only when
 * deleteItem is called with that comment's id.
 */
package com.app.pineapple.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.model.Comment;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自己的评论列表，每行可确认后删除
 */
public class UserCommentAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to build the delete dialog; AlertDialog needs an Activity
     * context to show, so an Activity should be passed in.
     */
    private Context mContext;
    /**
     * Starts empty and is never replaced, so getCount and getItem always read this same list.
     */
    private List<Comment> mCommentList;
    private DataRequest mDataRequest;

    public UserCommentAdapter(Context context){
        mContext = context;
        mCommentList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    public void resetList(ArrayList<Comment> commentList){
        // Null or empty input returns early, so an empty first page leaves the old rows in place
        // instead of clearing them.
        if(commentList==null || commentList.isEmpty()){
            return;
        }
        mCommentList.clear();
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    public void additionList(ArrayList<Comment> commentList){
        if(commentList==null || commentList.isEmpty()){
            return;
        }
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first comment whose id equals commentId and redraws only when something was
     * removed; an unknown id changes nothing.
     */
    public void deleteItem(String commentId){
        Iterator<Comment> iterator = mCommentList.iterator();
        while(iterator.hasNext()){
            if(iterator.next().getId().equals(commentId)){
                // Removing through the iterator avoids the ConcurrentModificationException that
                // calling list.remove during iteration would cause.
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated only when there is none to recycle; its ViewHolder is stored
        // in the view's tag so that later binds skip the findViewById calls.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_comment,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        // comment is final so the listeners below capture this row's comment. The click listener
        // is set again on every bind, so a recycled row deletes the comment it currently shows.
        final Comment comment = mCommentList.get(position);
        holder.content.setText(comment.getContent());
        holder.createTime.setText(TimeUtils.getTimeStrToNow(comment.getCreateTime()));
        holder.count.setText(String.valueOf(comment.getSupport()));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提醒");
                builder.setMessage("确定删除");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This only sends the delete request; the row stays until deleteItem is
                        // called with this id.
                        mDataRequest.deleteOwnComment(comment.getId());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        return convertView;
    }

    /**
     * Holds the row's three text views and its delete icon, looked up once per inflated view.
     */
    class ViewHolder{
        TextView content,createTime,count;
        ImageView delete;
        public ViewHolder(View view){
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            count = (TextView) view.findViewById(R.id.count);
            delete = (ImageView) view.findViewById(R.id.delete);
        }
    }
}
