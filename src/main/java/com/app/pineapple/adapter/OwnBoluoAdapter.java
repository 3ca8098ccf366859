/*
 * Backs the list of the user's own Boluo posts. The owning screen fills the list with resetList,
 * extends it with additionList and drops a row by id with deleteItem, and each of these redraws
 * through notifyDataSetChanged. getView binds a post's title, content, age, net score and comment
 * count into a recycled row. The row's delete icon opens a confirmation dialog whose positive
 * button asks DataRequest to delete the post.
 */
package com.app.pineapple.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.model.Boluo;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OwnBoluoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Created once in the constructor and never replaced; resetList and additionList copy the
     * caller's posts into it rather than keeping the caller's list.
     */
    private List<Boluo> mBoluoList;
    private DataRequest mDataRequest;

    public OwnBoluoAdapter(Context context){
        mContext = context;
        mBoluoList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Swaps in the given posts as the whole list. A null or empty argument returns early, so this
     * cannot clear the adapter and the old rows stay on screen.
     */
    public void resetList(List<Boluo> boluoList){
        if(boluoList==null || boluoList.isEmpty()){
            return;
        }
        mBoluoList.clear();
        mBoluoList.addAll(boluoList);
        notifyDataSetChanged();
    }

    /**
     * Appends posts after the current rows, for example the next page; null or empty input changes
     * nothing and skips the redraw.
     */
    public void additionList(List<Boluo> boluoList){
        if(boluoList==null || boluoList.isEmpty()){
            return;
        }
        mBoluoList.addAll(boluoList);
        notifyDataSetChanged();
    }

    /**
     * Removes the first post whose id equals boluoId and redraws; a null or unknown id leaves the
     * list and view untouched. The break right after the list's own remove is needed, because
     * advancing the iterator after that change would throw ConcurrentModificationException.
     */
    public void deleteItem(String boluoId){
        if(boluoId==null){
            return;
        }
        Iterator<Boluo> iterator = mBoluoList.iterator();
        while(iterator.hasNext()){
            Boluo boluo = iterator.next();
            if(boluo.getId().equals(boluoId)){
                mBoluoList.remove(boluo);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mBoluoList==null?0:mBoluoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBoluoList==null?null:mBoluoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the ListView has no row to recycle; the ViewHolder kept in the tag
        // spares the findViewById lookups on reuse.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_own_boluo,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Boluo boluo = mBoluoList.get(position);
        final String title = boluo.getTitle();
        // A recycled row may still hold another post's title; the text is replaced only when this
        // title is non-empty, and the check below settles visibility.
        if(TextUtils.isEmpty(title)){
            holder.title.setVisibility(View.GONE);
        }
        else{
            holder.title.setText(title);
        }
        final String content = boluo.getContent();
        holder.content.setText(content);

        // An empty or missing title also lands here, so the title stays hidden.
        if(TextUtils.isEmpty(title) || content.startsWith(title)){
            // Example: title "Hi" with content "Hi there" hides the title, since the content
            // already opens with it.
            holder.title.setVisibility(View.GONE);
        }
        else{
            // Explicit VISIBLE undoes a GONE left in this recycled row by an earlier post.
            holder.title.setVisibility(View.VISIBLE);
        }

        long createTime = boluo.getCreateTime();
        String createTimeStr = TimeUtils.getTimeStrToNow(createTime);
        holder.createTime.setText(createTimeStr);
        // The net score can go negative: 5 supports and 8 againsts show "-3".
        int count = boluo.getSupport() - boluo.getAgainst();
        holder.count.setText(count+"");
        int commentCount = boluo.getComment();
        holder.commentCount.setText(commentCount+"");
        // Set on every bind, so the listener replaces the one from the row's previous post and
        // always refers to the post bound here.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提醒");
                builder.setMessage("确定删除");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only sends the delete request; the row stays in this list until
                        // deleteItem is called with the same id.
                        mDataRequest.deleteOwnBoluo(boluo.getId());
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

    class ViewHolder{
        TextView title,content,createTime,distance,count,commentCount;
        ImageView good,bad,delete;
        public ViewHolder(View view){
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            distance = (TextView) view.findViewById(R.id.distance);
            good = (ImageView) view.findViewById(R.id.good);
            count = (TextView) view.findViewById(R.id.count);
            bad = (ImageView) view.findViewById(R.id.bad);
            commentCount = (TextView) view.findViewById(R.id.comment_count);
            delete = (ImageView) view.findViewById(R.id.delete);
        }
    }
}
