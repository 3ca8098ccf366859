/*
 * Fills a ListView with Boluo posts using the item_default layout. Each row shows title, content,
 * relative time, distance from the user, a support bar scaled to a full count, the support and
 * comment counts, and vote icons. Pages arrive through resetList and additionList. Tapping an icon
 * sends a request through the shared DataRequest instance based on the post's is_support code.
 * Vote results come back through updateBoluo, which patches the matching item and redraws.
 * Location and full count are read from SPUtils each time a row is bound.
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

public class NewDataAdapter extends BaseAdapter {

    private static final String TAG = "NewDataAdapter";
    private Context mContext;
    /**
     * Assigned once in the constructor; later calls only clear it or add to it.
     */
    private ArrayList<Boluo> mBoluoList;
    private DataRequest mDataRequest;

    public NewDataAdapter(Context context) {
        mContext = context;
        mBoluoList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Swaps in a new page of rows. A null or empty argument is ignored, so existing rows remain.
     */
    public void resetList(ArrayList<Boluo> mList) {
        if (mList != null && !mList.isEmpty()) {
            mBoluoList.clear();
            mBoluoList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends rows after the current ones; nothing happens for null or empty input.
     */
    public void additionList(ArrayList<Boluo> mList) {
        if (mList != null && !mList.isEmpty()) {
            mBoluoList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    /** 点赞回来回来更新 */
    public void updateBoluo(Boluo mBoluo) {
        // Stops at the first item whose id matches, copying the opposition count, vote code and
        // support count into it. Other ids are ignored, and a null item id throws.
        for (Boluo item : mBoluoList) {
            if (item.getId().equals(mBoluo.getId())) {
                item.setAgainst(mBoluo.getAgainst());
                item.setIs_support(mBoluo.getIs_support());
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
     * Returns 0 for every row, so only the position distinguishes items.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and tagged with its holder only when no view is offered for reuse;
        // otherwise the tagged holder is reused. Every value below has to be written each time to
        // replace the old post's.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Boluo boluo = mBoluoList.get(position);
        String title = boluo.getTitle();
        // The title text is set here, while its visibility is settled after the content check
        // below.
        if (TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(title);
        }

        String content = boluo.getContent();
        holder.content.setText(content);
        // The title is hidden when the content already starts with it; an empty title is also
        // hidden this way. A null content throws.
        if (TextUtils.isEmpty(title) || content.startsWith(title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }

        long createTimeLong = boluo.getCreateTime();
        String createTimeStr = TimeUtils.getTimeStrToNow(createTimeLong);
        holder.createTime.setText(createTimeStr);

        // Preferences supply the user's latitude and longitude, each falling back to "0" when
        // unset.
        String userLatitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, "0");
        String userLongitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, "0");
        String latitude = boluo.getLatitude();
        String longitude = boluo.getLongitude();
        // A post coordinate that is empty or contains "null" takes the user's value, field by
        // field; if both are taken the distance is 0. Non-numeric values make Double.valueOf
        // throw.
        if (TextUtils.isEmpty(latitude) || latitude.contains("null")) {
            latitude = userLatitude;
        }
        if (TextUtils.isEmpty(longitude) || longitude.contains("null")) {
            longitude = userLongitude;
        }
        LatLng user = new LatLng(Double.valueOf(userLatitude), Double.valueOf(userLongitude));
        LatLng boluoLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        // The result is in metres and is divided by 1000: 800 m becomes 0.8 before DecimalUtils
        // formats it and " KM" is added.
        float distance = AMapUtils.calculateLineDistance(user, boluoLatLng);
        String distanceStr = DecimalUtils.getDecimalNumber(distance / 1000);
        holder.distance.setText(distanceStr + " KM");

        int supportCount = boluo.getSupport();
        holder.count.setText(String.valueOf(supportCount));
        // The full count defaults to 100. The bar width is support divided by full times the
        // device width, at a fixed height of 30; for example 50 supports with full 200 on a
        // 720-pixel screen gives 180 pixels.
        int full = SPUtils.getInt(mContext, SPKeys.APP_FULL_COLOR_COUNT, 100);
        // A full count of 0 skips resizing and recolouring, leaving the reused row's bar as it
        // was.
        if (full != 0) {
            float rate = supportCount / (float) full;
            int width = (int) (DeviceUtils.getDeviceWidth(mContext) * rate);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 30);
            holder.divider.setLayoutParams(params);
            holder.divider.setBackgroundResource(BackgroundUtils.getBgColor(position));
        }

        int commentCount= boluo.getComment();
        holder.commentCount.setText(String.valueOf(commentCount));

        // Captures the post itself, so the code is read when tapped. "0" requests a support, "2"
        // requests a cancel, and "1" is ignored.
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

        // "0" requests an opposition, "1" requests a cancel, and "2" is ignored. The code changes
        // only through updateBoluo.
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
            // The default branch covers "0" and any other code by showing both icons unchecked; a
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
     * Keeps one row's child views so findViewById runs once per inflated row.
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
