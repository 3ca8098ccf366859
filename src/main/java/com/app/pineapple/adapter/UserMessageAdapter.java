/*
 * Lists the user's messages, each with its content, the time since it was created and its distance
 * from the user's saved location. The caller replaces rows with resetList or appends them with
 * additionList, and getView binds each Message into a recycled row.
 */
package com.app.pineapple.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.app.common.SPKeys;
import com.app.common.model.Message;
import com.app.common.util.DecimalUtils;
import com.app.common.util.SPUtils;
import com.app.common.util.TimeUtils;
import com.app.pineapple.R;

import java.util.ArrayList;

public class UserMessageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Created once and never replaced; the list methods copy messages into it.
     */
    private ArrayList<Message> messageList;

    public UserMessageAdapter(Context context){
        mContext = context;
        messageList = new ArrayList<>();
    }

    /**
     * Replaces every row; null or empty input returns early, so the old messages stay shown.
     */
    public void resetList(final ArrayList<Message> msgList){
        if(msgList==null || msgList.isEmpty()){
            return;
        }
        messageList.clear();
        messageList.addAll(msgList);
        notifyDataSetChanged();
    }

    /**
     * Appends messages after the current rows, for example a further page; null or empty input
     * changes nothing and skips the redraw.
     */
    public void additionList(final ArrayList<Message> msgList){
        if(msgList==null || msgList.isEmpty()){
            return;
        }
        messageList.addAll(msgList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList==null?0:messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList==null?null:messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no row to recycle; the ViewHolder in the tag saves the
        // lookups on reuse.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_message,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Message message = messageList.get(position);
        final String content = message.getContent();
        holder.content.setText(content);

        long createTime = message.getCreateTime();
        String createTimeStr = TimeUtils.getTimeStrToNow(createTime);
        holder.createTime.setText(createTimeStr);

        // The user's coordinates come from SharedPreferences as strings, "0" when none is saved,
        // which puts the user's point at 0,0.
        String myLatitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, "0");
        String myLongtitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, "0");
        String messageLatitude = message.getLatitude();
        String messageLongtitude = message.getLongitude();
        // A missing coordinate takes the user's own value, as in the post lists.
        if(TextUtils.isEmpty(messageLatitude)){
            // Only an empty or null value counts as missing here; text such as "null" is kept as
            // it is, unlike in the story list.
            messageLatitude = myLatitude;
        }
        if(TextUtils.isEmpty(messageLongtitude)){
            messageLongtitude = myLongtitude;
        }
        LatLng myLatLng = new LatLng(Double.valueOf(myLatitude),Double.valueOf(myLongtitude));
        LatLng messageLatLng = new LatLng(Double.valueOf(messageLatitude),Double.valueOf(messageLongtitude));
        // calculateLineDistance returns metres, so 1500 m is shown from 1.5 through
        // getDecimalNumber; a message with both coordinates missing sits on the user's point and
        // measures 0.
        float distance = AMapUtils.calculateLineDistance(myLatLng,messageLatLng);
        holder.distance.setText(DecimalUtils.getDecimalNumber(distance/1000)+" KM");
        return convertView;
    }

    class ViewHolder{
        TextView content,createTime,distance;
        /**
         * Looks up the three text views once, when the row is inflated.
         */
        public ViewHolder(View view){
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            distance = (TextView) view.findViewById(R.id.distance);
        }
    }
}
