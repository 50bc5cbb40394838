/*
 * Shows the result of importing blood sugar records: a header with the imported count, a list of
 * the passed records and a button that opens the blood sugar advice screen. The record list, the
 * count and a member user id all come from intent extras in onCreate. The header is filled on each
 * resume from the count, switching to a no-data message when it is zero. The member user id is
 * carried forward unchanged to the advice screen.
 */
package com.taobao.selvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.adapter.SugarPlusValueListAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.out.SugarPlusRecord;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import java.util.ArrayList;
import java.util.List;

public class SugarPlusLoadResultActivity extends DdtBaseActivity{
    public static final String TAG = "SugarPlusLoadResultActivity";
    private View headView;
    private ListView listView;
    private Button diabetesAnalyzeButton;
    private int recordSize;
    private BloodSugarAnalyzeListener listener;
    /**
     * Starts empty but is replaced in onCreate by the intent's parcelable list, which is null when
     * that extra is absent.
     */
    private List<SugarPlusRecord> mData = new ArrayList<SugarPlusRecord>();
    private SugarPlusValueListAdapter mAdapter;
    private String memberUserId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent == null){
            finish();
        }else {
            mData = intent.getParcelableArrayListExtra("extra_record_list");
            // The count is read separately from the list and defaults to 0, which selects the
            // empty-state header in initHeadView.
            recordSize = intent.getIntExtra("extra_record_count", 0);
            //哪个药娃导入的
            memberUserId = intent.getStringExtra("bundle_memberUserId");
            TaoLog.Logi(TAG, "onCreate " + "memberUserId: " + memberUserId);

            setContentView(R.layout.selvodor_sugar_plus_load_result_layout);
            showActionBar(getResources().getString(R.string.selvodor_diabetes_plus_import_result_title));
            setOptionMenuEnabled(null, false);
            View rootView = findViewById(android.R.id.content);
            rootView.setBackgroundResource(R.color.selvodor_bg_gray);
            listView= (ListView) findViewById(R.id.selvodor_blood_suger_list);
            // The header is inflated with no parent and added before setAdapter, an order older
            // ListView versions require for header views.
            headView = View.inflate(this, R.layout.selvodor_sugar_plus_load_list_header, null);
            listView.addHeaderView(headView);
            listener = new BloodSugarAnalyzeListener();
            diabetesAnalyzeButton = (Button)findViewById(R.id.selvodor_blood_suger_analyze_button);
            diabetesAnalyzeButton.setOnClickListener(listener);
            mAdapter = new SugarPlusValueListAdapter(this,listView,mData);
            listView.setAdapter(mAdapter);
        }
    }

    /**
     * Writes recordSize as text into the header. With 0 the save prompt is hidden and the no-data
     * and try-again texts are shown; with any other value only the list background turns white.
     */
    private void initHeadView(View view){
        TextView recordsNumTextView = (TextView)view.findViewById(R.id.selvodor_import_number);
        recordsNumTextView.setText(Integer.toString(recordSize));

        TaoLog.Logi(TAG, "recordSize: "+recordSize);
        if(recordSize == 0){
            TextView saveRecordTextView = (TextView) view.findViewById(R.id.save_record_prompt);
            TextView noDataTextView = (TextView) view.findViewById(R.id.no_new_data_found);
            TextView tryToMakeNewRecordTextView = (TextView) view.findViewById(R.id.try_to_make_new_record);
            saveRecordTextView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
            tryToMakeNewRecordTextView.setVisibility(View.VISIBLE);
        }else {
            listView.setBackgroundColor(getResources().getColor(R.color.ddt_white));
        }
    }

    /**
     * The header is filled here rather than in onCreate, so it runs after the views exist and
     * again on every return to this screen.
     */
    @Override
    public void onResume(){
        super.onResume();
        initHeadView(headView);
    }


    /**
     * Opens the advice activity by its class name through ActivityJumpUtil, passing the member
     * user id under the same bundle key it arrived with.
     */
    private class BloodSugarAnalyzeListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_memberUserId",memberUserId);
            ActivityJumpUtil.getInstance().switchPanel(SugarPlusLoadResultActivity.this,"com.taobao.selvodor.activity.BloodSugarAdviceActivity",bundle);
        }
    }
}
