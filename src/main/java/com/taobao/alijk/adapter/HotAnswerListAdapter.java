/*
 * Shows hot health-question records using the shared ListItemViewHolder, which binds each row from
 * the whole list plus a position. Tapping a row logs a click with its index. It then opens a
 * detail page whose URL comes from a remotely configured template, filled with the record's
 * session, patient and listen-status values.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.out.DiagRecordDTO;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utils.JKOrangeUrlUtil;
import com.taobao.alijk.view.ListItemViewHolder;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class HotAnswerListAdapter extends DdtBaseAdapter<DiagRecordDTO> {

    /**
     * Key looked up in JKOrangeUrlUtil to fetch the detail URL template.
     */
    private static final String  HOT_ANSWER_DETAIL_URL = "hot_answer_detail_url";
    private static final float   LARGER_NUM      = 14f;
    private List<DiagRecordDTO>  mDatas;
    private Context              mContext;

    public HotAnswerListAdapter(Context context,List<DiagRecordDTO> datas) {
        mDatas = datas;
        mContext =context;
    }

    @Override
    public void setData(List<DiagRecordDTO> datas){
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public DiagRecordDTO getItem(int i) {
        return mDatas != null && i >= 0 && i < mDatas.size() ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ListItemViewHolder holder;
        if(view == null) {
            // Inflated against the parent with attachToRoot false so the item's layout params
            // apply. It uses the application context rather than mContext.
            view = LayoutInflater.from(GlobalConfig.getApplication()).inflate(R.layout.selvodor_home_hot_answer_list_item, viewGroup, false);
            holder = ListItemViewHolder.onCreateViewHolder(mContext,view);
            view.setTag(holder);
        }else{
            holder = (ListItemViewHolder) view.getTag();
        }
        if(null != holder){
            // The holder receives the full list and the index, not a single record.
            holder.onBindViewHolder(mDatas,i);

            // Captured once per bind, so the click handler opens the record that was shown at bind
            // time.
            final DiagRecordDTO mVO=mDatas.get(i);
            holder.setLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked(CT.Button, "HealthQuestion_Button", new String[]{"questionIndex=" + i});
                    String detailUrl = creatDetailUrl(mVO);
                    if(!TextUtils.isEmpty(detailUrl)){
                        // Outside the online environment, only the first occurrence of https is
                        // replaced, so an https scheme is opened as http.
                        if (GlobalConfig.APP_ENVIRONMENT != GlobalConfig.AppEnvironment.ONLINE) {
                            detailUrl = detailUrl.replaceFirst("https", "http");
                        }
                        Util.openSelvodor(mContext, detailUrl, false);
                    }
                }
            });
        }
        return view;
    }

    private String creatDetailUrl(DiagRecordDTO dto) {
        String baseUrl = JKOrangeUrlUtil.getInstance().getUrl(HOT_ANSWER_DETAIL_URL);
        // The template must hold three format specifiers, filled in order by sessionId,
        // patientUserId and listenShowStatus.
        return String.format(baseUrl, dto.sessionId, dto.patientUserId, dto.listenShowStatus);
    }

}
