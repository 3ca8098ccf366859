/*
 * Shows Boluo stories with their distance from the user's saved location, a support count with a
 * coloured bar sized by it, and good/bad icons. Rows are replaced or appended through resetList
 * and additionList. updateBoluo copies refreshed support and against counts into the matching item
 * and redraws. Each good or bad click asks DataRequest to record a support or an oppose for that
 * post.
 */
package com.app.pineapple.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.app.common.SPKeys;
import com.app.common.model.Boluo;
import com.app.common.util.DecimalUtils;
import com.app.common.util.DeviceUtils;
import com.app.common.util.SPUtils;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.util.BackgroundUtils;

import java.util.ArrayList;

public class StoryAdapter extends BaseAdapter {

    private static final String TAG = "StoryAdapter";

    private Context mContext;
    /**
     * Created once and never replaced; the list methods copy posts into it, and updateBoluo edits
     * its elements in place.
     */
    private ArrayList<Boluo> mBoluoList;
    private DataRequest mDataRequest;

    public StoryAdapter(Context context){
        mContext = context;
        mBoluoList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Replaces every row with the given posts; null or empty input returns early and keeps the old
     * rows.
     */
    public void resetList(final ArrayList<Boluo> messageList){
        if(messageList==null || messageList.isEmpty()){
            return;
        }
        mBoluoList.clear();
        mBoluoList.addAll(messageList);
        notifyDataSetChanged();
    }

    /**
     * Appends posts after the current rows; null or empty input is ignored without a redraw.
     */
    public void additionList(final ArrayList<Boluo> messageList){
        if(messageList==null || messageList.isEmpty()){
            return;
        }
        mBoluoList.addAll(messageList);
        notifyDataSetChanged();
    }

    /**
     * Copies only against and support into the first item with the same id, then redraws;
     * is_support and the other fields keep their old values, and an unknown id changes nothing.
     */
    public void updateBoluo(Boluo boluo){
        for(Boluo item:mBoluoList){
            if(item.getId().equals(boluo.getId())){
                item.setAgainst(boluo.getAgainst());
                item.setSupport(boluo.getSupport());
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
        // Inflates only when there is no row to recycle; the ViewHolder in the tag avoids repeated
        // findViewById calls.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Boluo boluo = mBoluoList.get(position);
        final String title = boluo.getTitle();
        // A recycled row may hold another post's title; the text changes only for a non-empty
        // title, and visibility is settled just below.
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
            holder.title.setVisibility(View.GONE);
        }
        else{
            // Explicit VISIBLE undoes a GONE left by an earlier post in this recycled row.
            holder.title.setVisibility(View.VISIBLE);
        }
        long createTime = boluo.getCreateTime();
        String createTimeStr = TimeUtils.getTimeStrToNow(createTime);
        holder.createTime.setText(createTimeStr);

        // The user's coordinates are stored as strings in SharedPreferences, "0" when none is
        // saved.
        String myLatitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, "0");
        String myLongtitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, "0");
        String boluoLatitude = boluo.getLatitude();
        String boluoLongtitude = boluo.getLongitude();
        // fall back to the user's own position when the item has none
        if(TextUtils.isEmpty(boluoLatitude) || boluoLatitude.contains("null")){
            // A value that is empty or contains the text "null" counts as missing.
            boluoLatitude = myLatitude;
        }
        // Each coordinate falls back on its own, so a story missing only its longitude is measured
        // as if it shared the user's longitude.
        if(TextUtils.isEmpty(boluoLongtitude) || boluoLongtitude.contains("null")){
            boluoLongtitude = myLongtitude;
        }
        // Double.valueOf parses the strings; with no saved location the user's point is 0,0.
        LatLng myLatLng = new LatLng(Double.valueOf(myLatitude),Double.valueOf(myLongtitude));
        LatLng messageLatLng = new LatLng(Double.valueOf(boluoLatitude),Double.valueOf(boluoLongtitude));
        // calculateLineDistance returns metres, and dividing by 1000 gives kilometres: 2500 m
        // reaches getDecimalNumber as 2.5. A story with both coordinates missing sits on the
        // user's own point and measures 0.
        float distance = AMapUtils.calculateLineDistance(myLatLng,messageLatLng);
        holder.distance.setText(DecimalUtils.getDecimalNumber(distance/1000)+" KM");

        int count = boluo.getSupport();
        holder.count.setText(String.valueOf(count));
        // Read from SharedPreferences, 100 when nothing is stored. When it is 0 the bar block is
        // skipped and the divider keeps its earlier size and colour, possibly another post's in a
        // recycled row.
        int fullSize = SPUtils.getInt(mContext,SPKeys.APP_FULL_COLOR_COUNT,100);
        // bar width is the support count as a share of the full-color count
        if(fullSize!=0){
            // Example: 40 supports against the default 100 gives 0.4, so a 1080 px wide screen
            // gets a bar 432 px wide and 30 px high.
            float percent = (float)count/(float)fullSize;
            int screenWidth = DeviceUtils.getDeviceWidth(mContext);
            int width = (int) (screenWidth*percent);
            int height = 30;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
            holder.divider.setLayoutParams(params);
            // The colour depends only on the row position, through BackgroundUtils.
            holder.divider.setBackgroundResource(BackgroundUtils.getBgColor(position));
        }

        int commentCount = boluo.getComment();
        holder.commentCount.setText(String.valueOf(commentCount));

        holder.goodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sends a support without checking the post's current vote state.
                mDataRequest.supportBoluo(boluo.getId(), true);
            }
        });
        holder.badIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sends an oppose without checking the post's current vote state.
                mDataRequest.supportBoluo(boluo.getId(), false);
            }
        });
        int num_support = 0;
        switch (num_support){
            case 1:
                holder.goodIcon.setImageResource(R.drawable.icon_good_checked);
                holder.badIcon.setImageResource(R.drawable.icon_bad);
                break;
            case 2:
                holder.goodIcon.setImageResource(R.drawable.icon_good);
                holder.badIcon.setImageResource(R.drawable.icon_bad_checked);
                break;
            default:
                holder.goodIcon.setImageResource(R.drawable.icon_good);
                holder.badIcon.setImageResource(R.drawable.icon_bad);
                break;
        }
        return convertView;
    }

    class ViewHolder{
        TextView title,content,createTime,distance,count,commentCount;
        ImageView goodIcon,badIcon;
        View divider;
        /**
         * Looks up every child view once, when the row is inflated.
         */
        public ViewHolder(View view){
            divider = view.findViewById(R.id.divider);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            distance = (TextView) view.findViewById(R.id.distance);
            goodIcon = (ImageView) view.findViewById(R.id.good_icon);
            count = (TextView) view.findViewById(R.id.count);
            badIcon = (ImageView) view.findViewById(R.id.bad_icon);
            commentCount = (TextView) view.findViewById(R.id.comment_count);
        }
    }
}
