/*
 * Backs a ListView of Boluo posts built from the item_default layout. Each row shows title,
 * content, age, distance from the user, a support bar, counts and vote icons. Rows are loaded
 * through resetList and additionList. Taps on the vote icons send a support, opposition or cancel
 * through the shared DataRequest instance, chosen from the item's is_support code at tap time. The
 * icons redraw only when a caller passes the returned post to updateBoluo. The user's location and
 * the full-bar count are read from SPUtils on every getView call.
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

public class HotDataAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Created once in the constructor and afterwards only cleared or extended.
     */
    private ArrayList<Boluo> mBoluoList;
    private DataRequest mDataRequest;

    public HotDataAdapter(Context context) {
        mContext = context;
        mBoluoList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Replaces the rows. Null or empty input is ignored, so the list cannot be emptied this way.
     */
    public void resetList(ArrayList<Boluo> mList) {
        if (mList != null && !mList.isEmpty()) {
            mBoluoList.clear();
            mBoluoList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a further page at the end. Null or empty input is ignored and causes no redraw.
     */
    public void additionList(ArrayList<Boluo> mList) {
        if (mList != null && !mList.isEmpty()) {
            mBoluoList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    /** 点赞回来回来更新 */
    public void updateBoluo(Boluo mBoluo) {
        // Copies the vote code and both counts into the first item with the same id, then stops;
        // no match means no change. A null id on a list item throws.
        for (Boluo item : mBoluoList) {
            if (item.getId().equals(mBoluo.getId())) {
                item.setIs_support(mBoluo.getIs_support());
                item.setAgainst(mBoluo.getAgainst());
                item.setSupport(mBoluo.getSupport());
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mBoluoList == null ? 0 : mBoluoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBoluoList == null ? null : mBoluoList.get(position) ;
    }

    /**
     * All ids are 0; rows are identified by position only.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is created only with a freshly inflated row and is read back from the tag on
        // reuse. Each field below must therefore be set on every call to overwrite the previous
        // post.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Boluo boluo = mBoluoList.get(position);
        String title = boluo.getTitle();
        // A non-empty title is written here, but whether it shows is decided below, once the
        // content is known.
        if (TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(title);
        }

        String content = boluo.getContent();
        holder.content.setText(content);
        // A title that repeats the start of the content is hidden; with an empty title startsWith
        // is true, so it stays hidden. A null content throws.
        if (TextUtils.isEmpty(title) || content.startsWith(title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }

        long createTimeLong = boluo.getCreateTime();
        String createTimeStr = TimeUtils.getTimeStrToNow(createTimeLong);
        holder.createTime.setText(createTimeStr);

        // Each part of the user's position defaults to "0", so a missing preference counts as 0
        // degrees.
        String userLatitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, "0");
        String userLongitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, "0");
        String latitude = boluo.getLatitude();
        String longitude = boluo.getLongitude();
        // Each missing or "null" coordinate is replaced separately by the user's matching one;
        // with both replaced the distance is 0. Double.valueOf below throws if any value is not a
        // number.
        if (TextUtils.isEmpty(latitude) || latitude.contains("null")) {
            latitude = userLatitude;
        }
        if (TextUtils.isEmpty(longitude) || longitude.contains("null")) {
            longitude = userLongitude;
        }
        LatLng user = new LatLng(Double.valueOf(userLatitude), Double.valueOf(userLongitude));
        LatLng boluoLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        // The straight-line distance in metres is scaled to kilometres: 1500 m gives 1.5, which
        // DecimalUtils formats before " KM" is appended.
        float distance = AMapUtils.calculateLineDistance(user, boluoLatLng);
        String distanceStr = DecimalUtils.getDecimalNumber(distance / 1000);
        holder.distance.setText(distanceStr + " KM");

        int supportCount = boluo.getSupport();
        holder.count.setText(String.valueOf(supportCount));
        // The support bar is sized against a full count from preferences, default 100. With 25
        // supports on a 1080-pixel-wide device the rate is 0.25, giving a bar 270 pixels wide and
        // 30 high. Above the full count the bar is wider than the device.
        int full = SPUtils.getInt(mContext, SPKeys.APP_FULL_COLOR_COUNT, 100);
        // With a full count of 0 the bar is neither resized nor recoloured, so it keeps what the
        // reused row had.
        if (full != 0) {
            float rate = supportCount / (float) full;
            int width = (int) (DeviceUtils.getDeviceWidth(mContext) * rate);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 30);
            holder.divider.setLayoutParams(params);
            holder.divider.setBackgroundResource(BackgroundUtils.getBgColor(position));
        }
        int commentCount= boluo.getComment();
        holder.commentCount.setText(String.valueOf(commentCount));

        // Holds the post object and reads its code at tap time. "0" sends a support, "2" sends a
        // cancel, and "1" does nothing.
        holder.goodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (boluo.getIs_support()) {
                    case "0":
                        mDataRequest.supportBoluo(boluo.getId(), true);
                        break;
                    case "2":
                        mDataRequest.cancelSupport(boluo.getId());
                        break;
                }
            }
        });

        // "0" sends an opposition, "1" sends a cancel, and "2" does nothing. Neither listener
        // changes the code itself.
        holder.badIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (boluo.getIs_support()) {
                    case "0":
                        mDataRequest.supportBoluo(boluo.getId(), false);
                        break;
                    case "1":
                        mDataRequest.cancelSupport(boluo.getId());
                        break;
                }
            }
        });

        /** 显示是否已经点赞 */
        switch (boluo.getIs_support()) {
            // This switch has a default, so "0" and any unknown code show both icons unchecked; a
            // null code throws.
            case "1":
                holder.goodIcon.setImageResource(R.drawable.icon_good_checked);
                holder.badIcon.setImageResource(R.drawable.icon_bad);
                break;
            case "2":
                holder.goodIcon.setImageResource(R.drawable.icon_good);
                holder.badIcon.setImageResource(R.drawable.icon_bad_checked);
                break;
            default:
                holder.goodIcon.setImageResource(R.drawable.icon_good);
                holder.badIcon.setImageResource(R.drawable.icon_bad);
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated row so each is looked up only once.
     */
    class ViewHolder {
        View divider;
        TextView title;
        TextView content;
        TextView createTime;
        TextView distance;
        ImageView goodIcon;
        TextView count;
        ImageView badIcon;
        TextView commentCount;

        public ViewHolder(View itemView) {
            divider = itemView.findViewById(R.id.divider);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            distance = (TextView) itemView.findViewById(R.id.distance);
            goodIcon = (ImageView) itemView.findViewById(R.id.good_icon);
            count = (TextView) itemView.findViewById(R.id.count);
            badIcon = (ImageView) itemView.findViewById(R.id.bad_icon);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
        }
    }
}
