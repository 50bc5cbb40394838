/*
 * Renders blood sugar and weight detail records in one row layout, and can also show a checkbox on
 * each row in select mode. getView reuses rows through ArchiveViewHolder, works out whether the
 * row is the last one and passes the item to initViewData. initViewData picks the text by the
 * item's runtime type, sets the divider and sets the checkbox state. setSelectMode switches the
 * mode and redraws every row.
 */
package com.taobao.selvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.out.BaseSelectBean;
import com.taobao.selvodor.business.out.BloodSugarTempDetailOutData;
import com.taobao.selvodor.business.out.WeightDetailOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.Utils;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.List;

public class ArchiveDataAdapter<T> extends BaseAdapter {
    private List<T> mArchiveDataList;
    private Context mContext;
    private boolean mIsSelectMode = false;

    public ArchiveDataAdapter(Context context, List<T> datas) {
        mArchiveDataList = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mArchiveDataList != null ? mArchiveDataList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Returns null for a null list or a position past the end. Negative positions are not
        // checked.
        return (mArchiveDataList != null && mArchiveDataList.size() > position) ? mArchiveDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArchiveViewHolder archiveViewHolder = null;
        if (convertView == null) {
            // Inflates from the application context, not from mContext.
            LayoutInflater inflater = LayoutInflater.from(GlobalConfig.getApplication());
            convertView = inflater.inflate(R.layout.selvodor_arctive_item, parent, false );
            archiveViewHolder = new ArchiveViewHolder();
            archiveViewHolder.userIcon = (JKUrlImageView) convertView.findViewById(R.id.user_icon);
            archiveViewHolder.userValue = (TextView) convertView.findViewById(R.id.user_value);
            archiveViewHolder.userData = (TextView) convertView.findViewById(R.id.user_data);
            archiveViewHolder.driverLine = convertView.findViewById(R.id.driver_line);
            archiveViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.archive_item_checkbox);
            archiveViewHolder.userIcon.setFastCircleViewFeature();
            convertView.setTag(archiveViewHolder);
        }
        else {        
            archiveViewHolder = (ArchiveViewHolder) convertView.getTag();
        }
        boolean isLast = false;
        // Only the final row hides its divider. For example, with 5 items, position 4 is last.
        if(position < getCount() && position == getCount() - 1){
            isLast = true;
        }
        initViewData(archiveViewHolder, getItem(position), isLast);
        return convertView;
    }

    private void initViewData(ArchiveViewHolder archiveViewHolder, T archiveOutdata , boolean isLast) {
        // An item of any other type sets no text, so a recycled row keeps the text it last showed.
        if (archiveOutdata instanceof BloodSugarTempDetailOutData) {
            BloodSugarTempDetailOutData outData = (BloodSugarTempDetailOutData) archiveOutdata;
            archiveViewHolder.userData.setText(Utils.parseDateStringToString(outData.measureDateTime));
            archiveViewHolder.userValue.setText(outData.bloodSugarValue + " mmol/L");
        } else if (archiveOutdata instanceof WeightDetailOutData) {
            WeightDetailOutData outData = (WeightDetailOutData) archiveOutdata;
            archiveViewHolder.userData.setText(Utils.parseDateStringToString(outData.measureDateTime));
            archiveViewHolder.userValue.setText(outData.weightValue + "KG");
        }
        
        if(isLast){
            archiveViewHolder.driverLine.setVisibility(View.GONE);
        } else {
            archiveViewHolder.driverLine.setVisibility(View.VISIBLE);
        }
        
        if (isSelectMode()) {
            archiveViewHolder.checkBox.setVisibility(View.VISIBLE);
            // In select mode every item must be a BaseSelectBean. Any other type, or a null item,
            // makes this cast fail.
            archiveViewHolder.checkBox.setChecked(((BaseSelectBean) archiveOutdata).selected);
        } else {
            archiveViewHolder.checkBox.setVisibility(View.GONE);
        }

    }

    class ArchiveViewHolder {
        public JKUrlImageView userIcon;
        public TextView userValue;
        public TextView userData;
        public View driverLine;
        public CheckBox checkBox;
    }
    
    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    /**
     * notifyDataSetChanged redraws the visible rows, so the checkboxes appear or hide at once.
     */
    public void setSelectMode(boolean isSelectMode) {
        this.mIsSelectMode = isSelectMode;
        notifyDataSetChanged();
    }
}
