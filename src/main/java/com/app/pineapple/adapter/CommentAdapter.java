/*
 * Backs a ListView of comments. Callers load pages through resetList and additionList, and each
 * row shows the comment's text, age, support count, distance and vote icons. Distance is measured
 * from the point given to the constructor, so it appears only when both coordinates were supplied.
 * Tapping an icon sends a vote or a cancel through the shared DataRequest instance, chosen by the
 * comment's is_support code. The adapter never changes that code itself; the icons change only
 * when a caller passes the result to an updateComment method, which edits the matching item and
 * redraws.
 */
package com.app.pineapple.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.app.common.model.Comment;
import com.app.common.util.DecimalUtils;
import com.app.common.util.LogTool;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    private static final String TAG = "CommentAdapter";
    private Context mContext;
    /**
     * Created once in the constructor and afterwards only cleared or extended, so the null checks
     * in getCount and getItem never fire.
     */
    private ArrayList<Comment> mCommentList;
    private DataRequest mDataRequest;

    /**
     * Reference point for the distance column. It stays null when either constructor coordinate is
     * empty, and then no row gets a distance text.
     */
    private LatLng mBoluoLatLng;
    /**
     * Double.valueOf throws NumberFormatException when a non-empty coordinate is not a number, so
     * construction fails in that case.
     */
    public CommentAdapter(Context context, String latitude, String longitude) {
        mContext = context;
        mCommentList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            LogTool.i(TAG, "信息的经度： " + latitude + " lng: " + longitude);
            mBoluoLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        }

    }

    /**
     * Replaces all rows. A null or empty list is ignored, so the current rows stay and this cannot
     * clear the adapter.
     */
    public void resetList(ArrayList<Comment> mList) {
        if (mList != null && !mList.isEmpty()) {
            mCommentList.clear();
            mCommentList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends another page after the current rows. Null or empty input changes nothing and
     * triggers no redraw.
     */
    public void additionList(ArrayList<Comment> mList) {
        if (mList != null && !mList.isEmpty()) {
            mCommentList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    /** 点赞回来回来更新 */
    public void updateComment (Comment mComment) {
        // Only the first item with the same id is updated, then the loop stops; an unknown id
        // changes nothing. A null id on a list item throws.
        for (Comment item : mCommentList) {
            if (item.getId().equals(mComment.getId())) {
                item.setIs_support(mComment.getIs_support());
                item.setSupport(mComment.getSupport());
                notifyDataSetChanged();
                break;
            }
        }
    }

    /** 点赞回来回来更新 */
    public void updateComment (String commentId, boolean isSupport, int supportCount) {
        // The boolean becomes code "1" for a support or "2" for an opposition, the same codes
        // getView reads; for example (id, false, 3) sets is_support to "2" and support to 3.
        for (Comment item : mCommentList) {
            if (item.getId().equals(commentId)) {
                item.setIs_support(isSupport ? "1" : "2");
                item.setSupport(supportCount);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList == null ? null : mCommentList.get(position) ;
    }

    /**
     * Every row reports id 0, so items are told apart only by position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled. A view is inflated and its holder stored in the tag only when no old
        // view is offered; otherwise the stored holder is reused, so each field below overwrites
        // what the previous comment left.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment comment = mCommentList.get(position);
        holder.content.setText(comment.getContent());
        holder.time.setText(TimeUtils.getTimeStrToNow(comment.getCreateTime()));
        holder.count.setText(String.valueOf(comment.getSupport()));
        if (mBoluoLatLng != null) {
            // trim is called directly, so the comment's coordinate getters must not return null.
            String latitude = comment.getLatitude().trim();
            String longitude = comment.getLongitude().trim();
            LatLng itemInfoLatLng;
            // Only the longitude is checked. An empty or "null" longitude falls back to the
            // reference point itself, which gives 0 km.
            if (TextUtils.isEmpty(longitude) || longitude.contains("null")) {
                itemInfoLatLng = mBoluoLatLng;
            } else {
                itemInfoLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            }
            // calculateLineDistance returns metres, divided by 1000 for kilometres: 2500 m becomes
            // 2.5, which DecimalUtils formats before " km" is appended.
            float distance = AMapUtils.calculateLineDistance(mBoluoLatLng, itemInfoLatLng);
            String distanceStr = DecimalUtils.getDecimalNumber(distance / 1000);
            holder.distance.setText(distanceStr + " km");
        }
        /** 显示是否已经点赞 */
        switch (comment.getIs_support()) {
            // "0" means no vote, "1" a support and "2" an opposition. Any other code leaves the
            // icons as the reused row had them, and a null code throws NullPointerException.
            case "0":
                holder.good.setImageResource(R.drawable.icon_good);
                holder.bad.setImageResource(R.drawable.icon_bad);
                break;
            case "1":
                holder.good.setImageResource(R.drawable.icon_good_checked);
                holder.bad.setImageResource(R.drawable.icon_bad);
                break;
            case "2":
                holder.good.setImageResource(R.drawable.icon_good);
                holder.bad.setImageResource(R.drawable.icon_bad_checked);
                break;
        }

        // The listener captures the comment object, not its code, so it reads is_support at tap
        // time and sees changes made by updateComment. Good on "0" sends a support, good on "2"
        // sends a cancel, and good on "1" does nothing.
        holder.good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (comment.getIs_support()) {
                    case "0":
                        mDataRequest.supportComment(comment.getId(), true);
                        break;
                    case "2":
                        mDataRequest.cancelCommentSupport(comment.getId());
                        break;
                }
            }
        });
        // Bad on "0" sends an opposition, bad on "1" sends a cancel, and bad on "2" does nothing.
        // The server's answer reaches the row only through updateComment.
        holder.bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (comment.getIs_support()) {
                    case "0":
                        mDataRequest.supportComment(comment.getId(), false);
                        break;
                    case "1":
                        mDataRequest.cancelCommentSupport(comment.getId());
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row instead of on every
     * getView call.
     */
    class ViewHolder {
        TextView content;
        TextView distance;
        TextView time;
        ImageView good;
        TextView count;
        ImageView bad;

        public ViewHolder(View itemView) {
            content = (TextView) itemView.findViewById(R.id.content);
            distance = (TextView) itemView.findViewById(R.id.distance);
            time = (TextView) itemView.findViewById(R.id.create_time);
            good = (ImageView) itemView.findViewById(R.id.good_icon);
            count = (TextView) itemView.findViewById(R.id.count);
            bad = (ImageView) itemView.findViewById(R.id.bad_icon);
        }
    }
}
