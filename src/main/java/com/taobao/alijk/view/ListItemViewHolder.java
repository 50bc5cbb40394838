/*
 * Finds a hot-question row's views once and fills them from a list of records. onBindViewHolder
 * takes the record at a position; a null list or a position past its end is treated as no record,
 * which blanks all the texts and hides the doctor line. The doctor line is also hidden when the
 * record has no doctor name.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DiagRecordDTO;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.List;

/**
 * The views of one hot-question row: the question, the doctor who answered and the answer.
 */
public class ListItemViewHolder {
    private final View mLayout;
    private final TextView mQuestion;
    private final TextView mDoctor;
    private final TextView mAnswer;

    private ListItemViewHolder(View itemView) {
        mLayout = itemView.findViewById(R.id.hot_answer_item_layout);
        mQuestion = (TextView) itemView.findViewById(R.id.hot_answer_item_question);
        mDoctor = (TextView) itemView.findViewById(R.id.hot_answer_item_doctor);
        mAnswer = (TextView) itemView.findViewById(R.id.hot_answer_item_answer);
    }

    public static ListItemViewHolder onCreateViewHolder(Context context, View itemView) {
        // The context is not used; the holder only wraps itemView.
        return new ListItemViewHolder(itemView);
    }

    public void onBindViewHolder(List<DiagRecordDTO> records, int position) {
        // A position past the end of the list gives no record rather than an exception.
        DiagRecordDTO record = records == null || position >= records.size() ? null : records.get(position);
        mQuestion.setText(record == null ? "" : record.question);
        mDoctor.setText(record == null ? "" : record.doctorName);
        // Uses GONE, so a row without a doctor closes up the gap.
        mDoctor.setVisibility(record == null || TextUtils.isEmpty(record.doctorName) ? View.GONE : View.VISIBLE);
        mAnswer.setText(record == null ? "" : record.answer);
    }

    public void setLayoutClickListener(View.OnClickListener listener) {
        // The click covers the whole row layout, not the separate texts.
        mLayout.setOnClickListener(listener);
    }
}
