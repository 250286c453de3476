/*
 * Builds the subject-two page on the same layout as SubjectNewThreeFragment, keeping its own tab
 * block visible and hiding the item_tab_ll row. A single click listener routes taps by view id to
 * bundled syllabus and exam-tip web pages, the subject-two skills screen, the practice-booking
 * screen, or a tips dialog. initView stores the practice rows in fields that initData then reads,
 * so initView must run first. initData uses a stored pttype value either to show a panel and
 * disable the rows, or to hide the panel and enable them.
 */
package com.p244860950.yqz.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.LessonTwoCarSkillsActivity;
import com.p244860950.yqz.webview.WebViewActivity;

public class SubjectNewTwoFragment extends BaseFragment {

    /**
     * Kept as fields because initData changes their clickability after inflation.
     */
    private LinearLayout jiaxiaolianche_ll;
    private LinearLayout kaochanglianche_ll;
    /**
     * Only shown or hidden by initData; it has no click listener.
     */
    private LinearLayout hlbe_shangweikaitong_ll;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View v = inflater.inflate(
                R.layout.fragment_subject_new_two, container, false);
        /*考试大纲*/
        v.findViewById(R.id.section_two_gauge).setOnClickListener(clickListener);
        /*考试介绍*/
        v.findViewById(R.id.examination_two_showed).setOnClickListener(clickListener);

        v.findViewById(R.id.student_two_driver_skills)
                .setOnClickListener(clickListener);
        // Opposite of the subject-three page: this tab block shows and the item_tab_ll row is
        // hidden.
        v.findViewById(R.id.section_two_tab).setVisibility(View.VISIBLE);
        v.findViewById(R.id.item_tab_ll).setVisibility(View.GONE);
        jiaxiaolianche_ll = (LinearLayout) v.findViewById(R.id.jiaxiaolianche_ll);
        jiaxiaolianche_ll.setOnClickListener(clickListener);
        kaochanglianche_ll = (LinearLayout) v.findViewById(R.id.kaochanglianche_ll);
        kaochanglianche_ll.setOnClickListener(clickListener);
        hlbe_shangweikaitong_ll = (LinearLayout) v.findViewById(R.id.hlbe_shangweikaitong_ll);
        return v;
    }

    /**
     * Matches view ids; ids without a case fall to default and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.section_two_gauge://查看考试大纲
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title",
                            getString(R.string.section_two_test_gauge));
                    intent.putExtra("url",
                            "file:///android_asset/htm/km2/km2_exam_regulations_small_car.html");
                    startActivity(intent);
                    break;
                case R.id.examination_two_showed:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title",
                            getString(R.string.examination_showed));
                    intent.putExtra("url",
                            "file:///android_asset/htm/km2/km2_exam_tips.html");
                    startActivity(intent);
                    break;
                case R.id.student_two_driver_skills:
                    startActivity(new Intent(getActivity(),
                            LessonTwoCarSkillsActivity.class));
                    break;
                case R.id.jiaxiaolianche_ll://练车预约
                    // Booking opens the subject-two appointment screen, while the exam-ground row
                    // below only shows a tips dialog.
                    intent = new Intent(getActivity(), PracticeCarAppointment2Activity.class);
                    startActivity(intent);
                    break;
                case R.id.kaochanglianche_ll:
                    Utils.showTipsDialog(getActivity());
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void initData() throws Exception {
        // With the empty default, an unset pttype, or any value other than "1" or "2", changes
        // nothing, and the layout's visibility plus the clickable state set in initView stand.
        String pttype = IApp.getStringValue("yunautoUSP", "pttype", "");
        if("1".equals(pttype)){
            // For "1" the panel is hidden and both rows keep taking taps.
            hlbe_shangweikaitong_ll.setVisibility(View.GONE);
            kaochanglianche_ll.setClickable(true);
            jiaxiaolianche_ll.setClickable(true);
        }
        else if("2".equals(pttype)){
            // Example: pttype "2" shows the panel and turns off the clicks enabled in initView, so
            // tapping either row no longer reaches clickListener; running this before initView
            // would hit null fields.
            hlbe_shangweikaitong_ll.setVisibility(View.VISIBLE);
            kaochanglianche_ll.setClickable(false);
            jiaxiaolianche_ll.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshData() {

    }

}
